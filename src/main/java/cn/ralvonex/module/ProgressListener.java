package cn.ralvonex.module;

/**
 * 下载进度改变的监听
 */
public interface ProgressListener {
    /**
     * on进度增长百分比
     * 
     * @param increasement 增长百分之几
     */
    public void onProgress(int increasement);
}
