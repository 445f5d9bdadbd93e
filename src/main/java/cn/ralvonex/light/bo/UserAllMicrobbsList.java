/*
 * Parses two lists of MicrobbsBo entries, one from manageItem and one from joinItem, each with a
 * server total. The public constructor starts with empty lists, while the private JSON
 * constructor, reached through ENTITY_CREATOR, leaves a list null when its node is missing. For
 * each node parse reads total first and walks the list array only when that total is positive.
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
 * 用户管理和加入的微论坛列表
 */
public class UserAllMicrobbsList extends Entity {
    private static final long serialVersionUID = 1L;
    /**
     * Built from manageItem and returned by getManageMicroBBSlist; SMlist is the joinItem
     * counterpart.
     */
    private List<Entity> Mlist;
    private List<Entity> SMlist;
    /**
     * Totals from manageItem and joinItem; getMicroBBSTotal returns Mtotal and
     * getSecretMicroBBSTotal returns SMtotal.
     */
    private int Mtotal;
    private int SMtotal;

    public UserAllMicrobbsList() {
        Mlist = new ArrayList<Entity>();
        SMlist = new ArrayList<Entity>();
    }

    private UserAllMicrobbsList(final JSONObject json) throws JSONException {
        parse(json);
    }

    public List<Entity> getJoinedMicroBBSList() {
        return SMlist;
    }

    public List<Entity> getManageMicroBBSlist() {
        return Mlist;
    }

    public int getMicroBBSTotal() {
        return Mtotal;
    }

    public int getSecretMicroBBSTotal() {
        return SMtotal;
    }

    private void parse(final JSONObject json) throws JSONException {
        final JSONObject manageItem = json.optJSONObject("manageItem");
        if (manageItem != null) {
            Mtotal = JSONUtil.getInt(manageItem, "total", 0);
            Mlist = new ArrayList<Entity>();
            // A total of 0 or less leaves the list empty even if the array has entries; with a
            // total of 3 and 5 array entries, all 5 are still added, because the loop follows the
            // array length.
            if (Mtotal > 0) {
                final JSONArray jsonArray = manageItem.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.optJSONObject(i);
                        final MicrobbsBo bo = (MicrobbsBo) MicrobbsBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                        Mlist.add(bo);
                    }
                }
            }
        }

        final JSONObject joinItem = json.optJSONObject("joinItem");
        if (joinItem != null) {
            SMtotal = JSONUtil.getInt(joinItem, "total", 0);
            SMlist = new ArrayList<Entity>();
            if (SMtotal > 0) {
                final JSONArray jsonArray = joinItem.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.optJSONObject(i);
                        final MicrobbsBo bo = (MicrobbsBo) MicrobbsBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                        SMlist.add(bo);
                    }
                }
            }
        }
    }

    public void setJoinedMicroBBSlist(List<Entity> joinedMicroBBSList) {
        this.SMlist = joinedMicroBBSList;
    }

    public void setManageMicroBBSlist(List<Entity> manageMicroBBSlist) {
        this.Mlist = manageMicroBBSlist;
    }

    public boolean isEmpty() {
        // 解析时缺少对应节点的列表为 null
        return (Mlist == null || Mlist.size() == 0) && (SMlist == null || SMlist.size() == 0);
    }

    /**
     * Builds through the private JSON constructor, so the lists start null and become empty lists
     * only when their node exists.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UserAllMicrobbsList(json);
        }
    };


}
