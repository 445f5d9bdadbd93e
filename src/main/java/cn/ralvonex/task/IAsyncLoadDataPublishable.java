package cn.ralvonex.task;

/**
 * 具有复杂流程处理的接口.
 * 
 */
public interface IAsyncLoadDataPublishable {

    /**
     * 发布实时过程数据.
     * @param values    过程数据
     */
    void publishProcessData(Object... values);
}
