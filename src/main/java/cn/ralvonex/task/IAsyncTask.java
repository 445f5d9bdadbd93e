package cn.ralvonex.task;

/**
 * 异步任务的可操作性接口.
 * 
 */
public interface IAsyncTask {

    /**
     * 是否被取消.
     */
    boolean isCancelled();
}
