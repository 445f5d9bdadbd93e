/*
 * Holds a module's manager list, built from a JSON "list" array, plus pay and reward objects that
 * only the setters fill. ENTITY_CREATOR and the public JSON constructor both parse only the
 * managers.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicrobbsManagerList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsManagerList(json);
        }
    };

    private List<ModuleManager> managerList;
    private GroupItemPay itemPay;
    private DashangBo dashang;

    public MicrobbsManagerList(){

    }

    public DashangBo getDashang() {
        return dashang;
    }

    public GroupItemPay getItemPay() {
        return itemPay;
    }

    public List<ModuleManager> getManagerList() {
        return managerList;
    }

    public void setDashang(DashangBo dashang) {
        this.dashang = dashang;
    }

    public void setItemPay(GroupItemPay itemPay) {
        this.itemPay = itemPay;
    }

    public void setManagerList(List<ModuleManager> managerList) {
        this.managerList = managerList;
    }

    public MicrobbsManagerList(JSONObject json) throws JSONException {
        // isNull is true both for an absent key and for an explicit JSON null. In either case
        // managerList stays null rather than empty, so callers must check for null.
        if (json.isNull("list")) {
            return;
        }
        JSONArray jsonArray = json.getJSONArray("list");
        if (jsonArray == null) {
            return;
        }
        managerList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element must be a JSON object; otherwise getJSONObject throws and the
            // constructor fails.
            JSONObject tmpJson = jsonArray.getJSONObject(i);
            ModuleManager moduleManager = (ModuleManager) ModuleManager.ENTITY_CREATOR.createFromJSONObject(tmpJson);
            managerList.add(moduleManager);
        }
    }
}
