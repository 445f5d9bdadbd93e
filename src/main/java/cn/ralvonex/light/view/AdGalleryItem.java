package cn.ralvonex.light.view;

/**
 * 广告栏需要的资源类型
 */
public abstract class AdGalleryItem {
    /**
     * 获取标题
     */
    public abstract String getTitle();

    /**
     * 获取URL
     */
    public abstract String getUrl();

    /**
     * 设置URL
     */
    public abstract void setUrl(String url);
}
