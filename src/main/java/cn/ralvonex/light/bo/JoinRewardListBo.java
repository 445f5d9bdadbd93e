/*
 * Parses a reward list response into a total and a list of JoinRewardBo entries. The constructor
 * is private, so instances come from ENTITY_CREATOR, which runs parse once on a fresh object.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场打赏的打赏列表
 */
public class JoinRewardListBo extends Entity {

    private int total;

    private List<JoinRewardBo> joinList;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject object)
                throws JSONException {
            return new JoinRewardListBo(object);
        }

    };

    /**
     * total takes 0 as JSONUtil's fallback. joinList starts null and parse runs only from the
     * constructor, so there are three outcomes: no "list" key gives null, an empty array also
     * leaves null, and a non-empty array gives a new list in array order. getJSONArray throws if
     * "list" is not an array.
     */
    private void parse(final JSONObject jsonObject) throws JSONException {
        total = JSONUtil.getInt(jsonObject, "total", 0);
        if (jsonObject.has("list")) {
            JSONArray listJson = jsonObject.getJSONArray("list");
            if (joinList != null) {
                joinList.clear();
            }
            if (listJson.length() > 0) {
                if (joinList == null) {
                    joinList = new ArrayList<JoinRewardBo>();
                }
                for (int i = 0; i < listJson.length(); i++) {
                    JSONObject singleReward = listJson.getJSONObject(i);
                    // Each element goes through JoinRewardBo's own creator; the cast relies on
                    // that creator returning a JoinRewardBo.
                    JoinRewardBo singleRewardBo = (JoinRewardBo) JoinRewardBo.ENTITY_CREATOR
                            .createFromJSONObject(singleReward);
                    joinList.add(singleRewardBo);
                }
            }
        } else {
            joinList = null;
        }
    }

    public List<JoinRewardBo> getJoinList() {
        return joinList;
    }

    public int getTotal() {
        return total;
    }

    public void setJoinList(List<JoinRewardBo> joinList) {
        this.joinList = joinList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private JoinRewardListBo(final JSONObject object) throws JSONException {
        parse(object);
    }

}
