/*
 * Holds the name of one recommended category; ENTITY_CREATOR builds it through the private
 * constructor, whose parse reads "itemName" from the JSON.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendClassifyBo extends Entity {
    private static final long         serialVersionUID = 1L;
    /**
     * Shared creator; each call returns a new instance built from the given object.
     */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
                                                             public Entity createFromJSONObject(final JSONObject json) throws JSONException {
                                                                 return new RecommendClassifyBo(json);
                                                             }

                                                         };

    /**
     * 分类名称
     */
    private String                    itemName;

    /**
     * 描述 设置分类名称
     * 
     * @param itemName 分类名称
     */
    public void setItemName(final String itemName) {
        this.itemName = itemName;
    }

    /**
     * 描述 取得分类名称
     * 
     * @return 返回分类名称
     */
    public String getItemName() {
        return itemName;
    }

    public RecommendClassifyBo() {

    }

    private RecommendClassifyBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(final JSONObject json) throws JSONException {
        // Passes "" as the fallback for a missing "itemName", so a parsed instance does not rely
        // on the key being present.
        itemName = JSONUtil.getString(json, "itemName", "");
    }

}
