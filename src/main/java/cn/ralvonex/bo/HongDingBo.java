/*
 * Turns a brace-wrapped, comma-separated list of quoted "userId_weiboId":time pairs into
 * HongDingBo objects, one per pair, each holding the time, user id and optional weibo id as
 * strings.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import java.util.ArrayList;

/**
   * 获取用户关注的红丁的时候,需要的实体对象.
   */
public class HongDingBo extends Entity {

    private static final long serialVersionUID = 4762043006937784598L;

    /**
     * 被红丁的时间
     */
    private String bedDingTime;

    /**
     * 被红丁人的userId
     */
    private String beiDinguserId;

    /**
     * 被红丁的微博的id
     */
    private String beiDingWeiboId;

    /**
     * Parses one pair: for "\"7_42\":99", splitting on ':' gives time "99", and the left part with
     * its quotes removed splits on '_' into user id "7" and weibo id "42". Without a '_', as in
     * "\"7\":99", the weibo id stays null; without a ':', strings[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public HongDingBo(String string) {
        String[] strings = string.split(":");
        this.bedDingTime = strings[1];
        strings = strings[0].replace("\"", "").split("_");
        this.beiDinguserId = strings[0];
        if (strings.length > 1) {
            this.beiDingWeiboId = strings[1];
        }
    }

    /**
     * Strips every brace, then splits on commas: "{}" yields an empty list, and
     * "{\"7_42\":99,\"8\":5}" yields two entries. str must not be null.
     */
    public static ArrayList<HongDingBo> parseHongDingBoList(String str) {
        ArrayList<HongDingBo> hongDingBoList = new ArrayList<HongDingBo>();
        str = str.replace("{", "").replace("}", "");
        if (!TextUtils.isEmpty(str)) {
            String[] temp = str.split(",");
            if (temp.length > 0) {
                for (String string : temp) {

                    hongDingBoList.add(new HongDingBo(string));
                }
            }
        }
        return hongDingBoList;
    }

    public String getBedDingTime() {
        return bedDingTime;
    }

    public String getBeiDingWeiboId() {
        return beiDingWeiboId;
    }

    public String getBeiDinguserId() {
        return beiDinguserId;
    }

    public void setBedDingTime(String bedDingTime) {
        this.bedDingTime = bedDingTime;
    }

    public void setBeiDingWeiboId(String beiDingWeiboId) {
        this.beiDingWeiboId = beiDingWeiboId;
    }

    public void setBeiDinguserId(String beiDinguserId) {
        this.beiDinguserId = beiDinguserId;
    }

    @Override
    public String toString() {
        return "beiDinguserId:" + beiDinguserId + " beiDingWeiboId:" + beiDingWeiboId + " bedDingTime:"
                + bedDingTime;
    }

}
