/*
 * Parses a page of reward records together with summary counters, turning each element of the
 * "list" array into a RewarderBo through its creator. parse and toJson mirror each other for the
 * five counters, but the list survives a round trip only when it holds at least one entry.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RewarderList extends Entity implements JsonParsable {

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new RewarderList(jsonObj);
        }
    };

    private int total; // 总记录

    private int dsCount; // 打赏人数

    /**
     * Held as a long, so optLong drops any fraction: "totalShang":12.5 is stored as 12.
     * shangAmount, a double, keeps its decimals.
     */
    private long totalShang; // 收到的总金额(元)

    private int shangCount; // 打赏数

    private double shangAmount; // 打赏金额

    /**
     * Declared as a list of Entity, but every element must be a RewarderBo because parse and
     * toJson both cast entries to that type. Passing setList a list with another Entity subtype
     * makes toJson throw ClassCastException.
     */
    private List<Entity> list;

    public RewarderList() {

    }

    /**
     * 打赏人数
     */
    public int getDsCount() {
        return dsCount;
    }

    public List<Entity> getList() {
        return list;
    }

    /**
     * 已收到的金额(元)
     */
    public double getShangAmount() {
        return shangAmount;
    }

    /**
     * 打赏次数
     */
    public int getShangCount() {
        return shangCount;
    }

    public int getTotal() {
        return total;
    }

    /**
     * 总打赏金额
     */
    public long getTotalShang() {
        return totalShang;
    }

    @Override
    public void parse(JSONObject object) throws JSONException {
        this.total = object.optInt("total");
        this.dsCount = object.optInt("dsCount");
        this.totalShang = object.optLong("totalShang", 0);
        this.shangCount = object.optInt("shangCount");
        this.shangAmount = object.optDouble("shangAmount", 0);
        // Resetting to null first means JSON without a "list" array leaves list null, not empty,
        // even if the instance held entries before. An empty array gives an empty list.
        this.list = null;
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            list = new ArrayList<Entity>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, so one bad
                // entry fails the whole parse.
                JSONObject obj = array.getJSONObject(i);
                RewarderBo bo = (RewarderBo) RewarderBo.ENTITY_CREATOR.createFromJSONObject(obj);
                list.add(bo);
            }
        }
    }

    /**
     * 设置打赏人数
     */
    public void setDsCount(int dsCount) {
        this.dsCount = dsCount;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    /**
     * 设置打赏金额
     */
    public void setShangAmount(double shangAmount) {
        this.shangAmount = shangAmount;
    }

    /**
     * 设置打赏次数
     */
    public void setShangCount(int shangCount) {
        this.shangCount = shangCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalShang(long totalShang) {
        this.totalShang = totalShang;
    }

    @Override
    public void toJson(JSONObject object) throws JSONException {
        object.put("total", total);
        object.put("dsCount", dsCount);
        object.put("totalShang", totalShang);
        object.put("shangCount", shangCount);
        object.put("shangAmount", shangAmount);
        // A null or empty list writes no "list" key, so parsing that output back gives null rather
        // than an empty list.
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = new JSONObject();
                RewarderBo bo = (RewarderBo) list.get(i);
                bo.toJson(obj);
                array.put(i, obj);
            }
            object.put("list", array);
        }
    }

    public RewarderList(JSONObject object) throws JSONException {
        parse(object);
    }

}
