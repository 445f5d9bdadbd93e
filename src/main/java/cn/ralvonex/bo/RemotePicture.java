/*
 * Pairs a picture URL with the URL of a smaller version; filled by the two-argument constructor or
 * by the setters.
 */
package cn.ralvonex.bo;

public final class RemotePicture {
    private String url;
    private String smallUrl;

    public RemotePicture() {

    }

    public RemotePicture(final String url, final String smallUrl) {
        this.url = url;
        this.smallUrl = smallUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setSmallUrl(final String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

}
