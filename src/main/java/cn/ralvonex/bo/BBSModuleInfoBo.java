/*
 * Carries a board's sub-category names and content length limit parsed from JSON, and
 * BBSModuleBo.copyFromModule reads these two values from it. ENTITY_CREATOR is the only way shown
 * to build one from JSON, since the JSON constructor is private.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛模块的信息
 */
public final class BBSModuleInfoBo extends Entity {
    /**
     * Factory used to build instances from JSON; any JSONException from parse propagates to the
     * caller.
     */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new BBSModuleInfoBo(obj);
        }
    };

    private List<String> subCategorys;

    private int contentlimitlen;

    public BBSModuleInfoBo() {
        super();
    }

    private BBSModuleInfoBo(final JSONObject userObj) throws JSONException {
        parse(userObj);
    }

    public int getContentLimitLength() {
        return contentlimitlen;
    }

    public List<String> getSubCategorys() {
        return subCategorys;
    }

    private void parse(final JSONObject moduleObj) throws JSONException {
        // Same key rules as BBSModuleBo.parse: limitLen absent gives 0, and "sub" absent leaves
        // the list null.
        contentlimitlen = moduleObj.has("limitLen") ? moduleObj.getInt("limitLen") : 0;

        if (moduleObj.has("sub")) {
            JSONArray categoryArray = moduleObj.getJSONArray(("sub"));
            if (subCategorys != null) {
                subCategorys.clear();
            } else {
                subCategorys = new ArrayList<String>();
            }
            // Each element is read with getString, so the category order in the JSON array is
            // kept.
            for (int j = 0; j < categoryArray.length(); j++) {
                subCategorys.add(categoryArray.getString(j));
            }
        } else {
            subCategorys = null;
        }
    }

    public void setContentLimitLength(int contentlimitlen) {
        this.contentlimitlen = contentlimitlen;
    }

    public void setSubCategorys(List<String> subCategorys) {
        this.subCategorys = subCategorys;
    }
}
