package cn.ralvonex.light.facade;

import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.module.OnPictureClickedListener;

import java.io.Serializable;
import java.util.List;

/**
 * 加载列表数据listener
 */
public interface OnLoadListDataListener {
    /**
     * 缓存key
     *
     * @return 缓存key
     */
    String getCacheKey();

    /**
     * 获取空视图类型
     *
     * @return 空视图类型
     */
    EmptyViewTypeEnum getEmptyViewSource();

    /**
     * 获取对应的对象中的实体列表
     *
     * @param object 返回的对象
     * @return 实体列表
     */
    List<Entity> getEntityList(Object object);

    /**
     * 获取数据加载模式
     *
     * @return 数据加载模式
     */
    int getLoadDataMode();

    /**
     * 获取分页的页面数
     *
     * @param object 返回的对象
     * @return 分页的页面数
     */
    int getPageCount(Object object);

    /**
     * 获取当前分页的页号
     *
     * @param object 返回的对象
     * @return 当前分页页号
     */
    int getPageIndex(Object object);

    /**
     * 获取服务器返回的对象
     *
     * @param object 对象
     * @return 服务器返回的对象
     */
    ClientRecvObject getServerData(Object object);

    /**
     * 获取时间戳
     *
     * @param object 返回的对象
     * @return 时间戳
     */
    String getTimeStamp(Object object);

    /**
     * 缓存加载成功后调用
     *
     * @param cacheObject cacheObject
     */
    void onCacheLoaded(Serializable cacheObject);

    /**
     * 创建列表视图的　Adapter
     *
     * @param listview      列表
     * @param dataList      数据集
     * @param picClickListener 图片被点击回调方法
     * @return adapter
     */
    @SuppressWarnings("UnusedParameters")
    BaseAdapter onCreateListViewAdapter(ListView listview, List<Entity> dataList, OnPictureClickedListener picClickListener);

    /**
     * 列表项被长按
     *
     * @param id 帖子ID
     */
    void onItemLongClick(long id);

    /**
     * 列表项被点击
     *
     * @param entity 列表项数据实体
     * @param id     帖子ID
     */
    void onListItemSelected(Entity entity, long id);

    /**
     * 加载数据失败
     */
    void onLoadPageDataFail();

    /**
     * 加载数据成功后调用
     */
    void onLoadPageDataSuccess();
}
