/*
 * Plain holder for the title, link and body text passed to share; platform classes subclass it to
 * add their own fields.
 */
package cn.ralvonex.sso.share;

/**
 * ShareParams
 */
public class ShareParams {

    public String title;
    public String titleUrl;
    public String text;

    @Override
    public String toString() {
        return "ShareParams{" +
                "text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                '}';
    }
}
