package cn.ralvonex.bo;

/**
 * 推送开关设置业务类
 * 
 */
public class PushSwitchBo extends Entity {

    private static final long serialVersionUID = 1L;

    private String pushCode;

    private String categoryId;

    /**
     * Protected, so instances are made within this package, as PushSwitchBos does, or by
     * subclasses. Both fields stay null until set.
     */
    protected PushSwitchBo() {
    }

    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @return the pushCode
     */
    public String getPushCode() {
        return pushCode;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @param pushCode the pushCode to set
     */
    public void setPushCode(String pushCode) {
        this.pushCode = pushCode;
    }

}
