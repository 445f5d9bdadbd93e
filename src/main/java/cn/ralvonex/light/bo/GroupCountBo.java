/*
 * Plain bean with no JSON constructor or creator. Its fields are set only through the setters and
 * stay 0 or null until then.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

/**
 * 天涯号主页上的分组行：type 0 作品（视频）、1 文章，带分组名称与数目。
 */
public class GroupCountBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Only 0 and 1 are named by the class comment, and nothing here checks the value.
     */
    private int type;
    private int userId;
    private int groupCount;
    private String groupName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
