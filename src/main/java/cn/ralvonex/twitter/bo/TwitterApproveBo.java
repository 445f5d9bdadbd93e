/*
 * Holds one recommendation: the source name and link, the recommended user's name and id, and the
 * recommendation time as a long. The JSON constructor reads keys named like the fields, including
 * the spelling "creatTime", with "" or 0 as defaults. It has no ENTITY_CREATOR and is built from
 * JSON by TwitterApproveList for each element of its "items" array. The no-argument constructor
 * leaves the strings null instead of empty.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONObject;

/**
 * Unlike the JSON path, setters accept null, so a string getter can return null after setX(null)
 * or after the no-argument constructor.
 */
public class TwitterApproveBo extends Entity {
    
    private static final long serialVersionUID = -1363794629328183579L;
    
    /**
     * userId : 需要比较的用户id <br/>
     * userName: 需要比较用户的用户名 <br/>
     * creatTime: 推荐时间
     */
    
    private String sourceName;
    
    private String sourceLink;
    
    public TwitterApproveBo() {
        
    }
    
    private String userName;
    
    private int userId;
    
    private long creatTime;
    
    /**
     * @return the creatTime
     */
    public long getCreatTime() {
        return creatTime;
    }
    
    public String getSourceLink() {
        return sourceLink;
    }
    
    public String getSourceName() {
        return sourceName;
    }
    
    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }
    
    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * @param creatTime
     *            the creatTime to set
     */
    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }
    
    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }
    
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    
    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
    
    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /**
     * Declares no checked exception, so each element of the list can be built without a try block;
     * missing keys produce "" or 0 rather than failing.
     */
    public TwitterApproveBo(JSONObject json) {
        sourceName = JSONUtil.getString(json, "sourceName", "");
        sourceLink = JSONUtil.getString(json, "sourceLink", "");
        userName = JSONUtil.getString(json, "userName", "");
        userId = JSONUtil.getInt(json, "userId", 0);
        // Read as a long, so millisecond-sized values are kept without overflow.
        creatTime = JSONUtil.getLong(json, "creatTime", 0L);
    }
    
}
