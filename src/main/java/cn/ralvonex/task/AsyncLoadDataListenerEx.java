package cn.ralvonex.task;

/**
 * 运行中可以回调更新数据的异步加载数据.
 * 
 */
public interface AsyncLoadDataListenerEx extends AsyncLoadDataListener {

    /**
     * 更新过程数据.
     * 
     * @param data      任务数据，通过构造函数传入
     * @param values    任务中间过程的任意对象，通过publishProcessData传入
     */
    void onAsyncLoadUpdateDataProcess(Object data, Object... values);

}
