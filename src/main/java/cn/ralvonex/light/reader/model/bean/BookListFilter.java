/*
 * Holds the options for the overall ranking list: a serialize status and a charge status as int
 * codes, and a sort key as a string. A new instance starts at -1 for both codes and at "hot" for
 * sorting. The setters store any value without checking it against the constants.
 */
package cn.ralvonex.light.reader.model.bean;

/**
 * 总榜筛选条件
 */

public class BookListFilter {
    /**
     * 全本
     */
    public static final int FILTER_SERIALIZE_END = 0;
    /**
     * 连载
     */
    public static final int FILTER_SERIALIZE_ING = 1;
    /**
     * Sentinel -1, also the default of serializeType, kept apart from the status codes 0 and 1.
     */
    public static final int FILTER_SERIALIZE_ALL = -1;
    /**
     * vip
     */
    public static final int FILTER_CHARGE_VIP = 2;
    /**
     * 免费
     */
    public static final int FILTER_CHARGE_FREE = 1;
    /**
     * 收费
     */
    public static final int FILTER_CHARGE = 0;
    /**
     * Sentinel -1, the default of chargeType, outside the 0 to 2 range of the charge codes.
     */
    public static final int FILTER_CHARGE_ALL = -1;
    /**
     * 最热
     */
    public static final String FILTER_SORT_HOT = "hot";

    /**
     * 最新
     */
    public static final String FILTER_SORT_LASTEST = "new";
    /**
     * 点击
     */
    public static final String FILTER_SORT_CLICKED = "click";

    /**
     * 连载状态
     */
    private int serializeType = FILTER_SERIALIZE_ALL;
    /**
     * 付费状态
     */
    private int chargeType = FILTER_CHARGE_ALL;
    /**
     * 排序方式
     */
    private String sortType = FILTER_SORT_HOT;

    public int getChargeType() {
        return chargeType;
    }

    public int getSerializeType() {
        return serializeType;
    }

    public String getSortType() {
        return sortType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setSerializeType(int serializeType) {
        this.serializeType = serializeType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
