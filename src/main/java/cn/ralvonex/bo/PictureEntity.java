package cn.ralvonex.bo;

import java.util.Map;

/**
 * 图片实体
 * 
 * 
 */
public final class PictureEntity extends Entity {

    /**
     * This class has no JSON factory or parser. Every field is filled only through setters and
     * stays null or 0 until then.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private int noteId;
    private int pageCount;
    /**
     * pageIndex and pageCount are stored as given. Nothing here checks that the index lies within
     * the count.
     */
    private int pageIndex;
    private String categoryId;

    private String fileUri;
    /**
     * The setter stores the map it is given, not a copy, so later changes the caller makes show
     * through getPictureList.
     */
    private Map<String, String> pictureList;

    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @return the fileUri
     */
    public String getFileUri() {
        return fileUri;
    }

    /**
     * @return the noteId
     */
    public int getNoteId() {
        return noteId;
    }

    /**
     * @return the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return the pictureList
     */
    public Map<String, String> getPictureList() {
        return pictureList;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @param fileUri the fileUri to set
     */
    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * @param noteId the noteId to set
     */
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    /**
     * @param pageCount the pageCount to set
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * @param pageIndex the pageIndex to set
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * @param pictureList the pictureList to set
     */
    public void setPictureList(Map<String, String> pictureList) {
        this.pictureList = pictureList;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
