package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用帐户列表
 */
public class TyAccountList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TyAccountList(json);
        }
    };

    private int total; // 帐户总数 int(10) 是

    private int resNum; // 每页个数 int(10) 是

    private List<Entity> list; // 账包信息列表 json list 否

    /**
     * Fills only the fields whose keys are present and not JSON null. An absent total_num or
     * resnum leaves that field at 0, and an absent or null res leaves list null rather than empty,
     * so callers of getList() must check for null.
     */
    private void parse(JSONObject jsonObject) throws JSONException {
        if ((jsonObject.has("total_num")) && (!jsonObject.isNull("total_num"))) {
            total = JSONUtil.getInt(jsonObject, "total_num", 0);
        }

        if ((jsonObject.has("resnum")) && (!jsonObject.isNull("resnum"))) {
            resNum = JSONUtil.getInt(jsonObject, "resnum", 0);
        }

        if ((jsonObject.has("res")) && (!jsonObject.isNull("res"))) {
            JSONArray jsonArray = jsonObject.getJSONArray("res");
            if ((jsonArray != null)) {
                list = new ArrayList<Entity>();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // org.json throws JSONException here if an element is not an object, which
                    // aborts the whole parse. Each element is built through TyAccountBo's creator,
                    // so the list holds TyAccountBo instances typed as Entity.
                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                    cn.ralvonex.bo.TyAccountBo tyAccountBo = (TyAccountBo) TyAccountBo.ENTITY_CREATOR.createFromJSONObject(childJsonObject);
                    list.add(tyAccountBo);
                }
            }
        }
    }

    /**
     * Getter for property 'list'.
     * 
     * @return Value for property 'list'.
     */
    public List<Entity> getList() {
        return list;
    }

    /**
     * Getter for property 'resNum'.
     * 
     * @return Value for property 'resNum'.
     */
    public int getResNum() {
        return resNum;
    }

    /**
     * Getter for property 'total'.
     * 
     * @return Value for property 'total'.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Setter for property 'list'.
     * 
     * @param list Value to set for property 'list'.
     */
    public void setList(List<Entity> list) {
        this.list = list;
    }

    /**
     * Setter for property 'resNum'.
     * 
     * @param resNum Value to set for property 'resNum'.
     */
    public void setResNum(int resNum) {
        this.resNum = resNum;
    }

    /**
     * Setter for property 'total'.
     * 
     * @param total Value to set for property 'total'.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public TyAccountList() {
    }

    /**
     * Private, so lists built from JSON come only through ENTITY_CREATOR. The public no-arg
     * constructor leaves list null.
     */
    private TyAccountList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
