package cn.ralvonex.task;

/**
 * 带有输入参数和返回参数的异步回调监听器.
 * 
 */
public interface AsyncLoadDataListener {

    /**
     * 获取数据.
     * @param task            任务引用，用于判断是否被取消
     * @param data            任务数据
     * @return                任务执行结果
     */
    Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data);
    
    /**
     * 任务已经被取消.
     * @param data            任务数据
     */
    void onGetAsyncLoadDataCanceled(Object data);

    /**
     * 任务执行完成.
     * @param data        任务数据，通过构造函数传入
     * @param result      任务执行结果，由onGetAsyncLoadData返回
     */
    void onGetAsyncLoadDataCompleted(Object data, Object result);
}
