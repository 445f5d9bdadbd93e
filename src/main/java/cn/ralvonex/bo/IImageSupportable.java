/*
 * Read access to an item's author, category name, picture URL and title.
 */
package cn.ralvonex.bo;

public interface IImageSupportable {

    String getAuthor();

    public String getCategoryName();

    public String getPictureUrl();

    String getTitle();
    
}
