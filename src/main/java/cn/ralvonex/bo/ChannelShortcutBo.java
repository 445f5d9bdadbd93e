package cn.ralvonex.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户频道快捷方式
 *
 */
public final class ChannelShortcutBo implements Serializable {

    /**
     * 自增长id
     */
    private int pkId;

    /**
     * 唯一ID
     */
    private String id;

    /**
     * 频道名
     */
    private String name;

    /**
     * 频道类型
     */
    private int channelId;

    /**
     * 增加时间
     */
    private Date addDate;

    /**
     * Changing this breaks reading instances that were serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @return the addDate
     */
    public Date getAddDate() {
        return addDate;
    }

    /**
     * @return the channelId
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the pkId
     */
    public int getPkId() {
        return pkId;
    }

    /**
     * @param addDate the addDate to set
     */
    public void setAddDate(final Date addDate) {
        this.addDate = addDate;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelId(final int channelId) {
        this.channelId = channelId;
    }

    /**
     * @param id the id to set
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @param pkId the pkId to set
     */
    public void setPkId(final int pkId) {
        this.pkId = pkId;
    }

}
