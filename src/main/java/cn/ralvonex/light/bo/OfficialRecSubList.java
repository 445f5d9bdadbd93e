/*
 * Reads a reply that has two independent parts. The first is an "allBusiness" object carrying a
 * total and a "list" array. The second is a "recommend" array. Both arrays become lists of
 * OfficialSubscribeBo built through its ENTITY_CREATOR. JSON instances come through ENTITY_CREATOR
 * and the private constructor. The public no-argument constructor is for filling the object by
 * setters instead.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfficialRecSubList extends Entity {

    private static final long          serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR     = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new OfficialRecSubList(json);
        }
    };

    /**
     * Stays 0 unless "allBusiness" carries a "total".
     */
    private int                        total;
    private List<Entity>               listRec;
    private List<Entity>               listBusiness;

    public List<Entity> getListBusiness() {
        return listBusiness;
    }

    public List<Entity> getListRec() {
        return listRec;
    }

    public int getTotal() {
        return total;
    }

    public void setListBusiness(List<Entity> listBusiness) {
        this.listBusiness = listBusiness;
    }

    public void setListRec(List<Entity> listRec) {
        this.listRec = listRec;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public OfficialRecSubList() {
    }

    private OfficialRecSubList(JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(JSONObject json) throws JSONException {
        if (json.has("allBusiness")) {
            JSONObject allBusiness = json.getJSONObject("allBusiness");
            if (allBusiness.has("total"))
                total = allBusiness.getInt("total");
            // Reset before checking "list", so an "allBusiness" without a list leaves listBusiness
            // null.
            listBusiness = null;
            if (allBusiness.has("list")) {
                JSONArray listArray = allBusiness.getJSONArray("list");
                if (listArray != null) {
                    // Sized to the array length, with items kept in array order.
                    listBusiness = new ArrayList<Entity>(listArray.length());
                    for (int i = 0; i < listArray.length(); i++) {
                        // Every element must be an object; otherwise getJSONObject throws and the
                        // whole parse fails.
                        JSONObject itemJson = listArray.getJSONObject(i);
                        OfficialSubscribeBo item = (OfficialSubscribeBo) OfficialSubscribeBo.ENTITY_CREATOR
                                .createFromJSONObject(itemJson);
                        listBusiness.add(item);
                    }
                }
            }
        }

        // Read whether or not "allBusiness" exists; a missing "recommend" leaves listRec null.
        if (json.has("recommend")) {
            JSONArray recArray = json.getJSONArray("recommend");
            if (recArray != null) {
                listRec = new ArrayList<Entity>(recArray.length());
                for (int i = 0; i < recArray.length(); i++) {
                    JSONObject itemJson = recArray.getJSONObject(i);
                    OfficialSubscribeBo item = (OfficialSubscribeBo) OfficialSubscribeBo.ENTITY_CREATOR
                            .createFromJSONObject(itemJson);
                    listRec.add(item);
                }
            }
        }
    }

}
