/*
 * Holds a forum board's sub-category names and its content length limit on top of the ForumModule
 * fields. It can be filled from JSON, or copied from another BBSModuleBo, a plain ForumModule or a
 * BBSModuleInfoBo. The copy overloads reach different fields: the BBSModuleBo one copies base and
 * own fields, and the ForumModule one copies base fields and resets own fields to null and 0. The
 * BBSModuleInfoBo one replaces only the two own fields.
 */
package cn.ralvonex.bo;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛模块
 */
public class BBSModuleBo extends ForumModule {

    private static final long serialVersionUID = 1L;

    /**
     * Null means the source JSON had no "sub" key; an empty list means "sub" was an empty array.
     */
    private List<String> subCategorys;

    private int contentlimitlen;

    public BBSModuleBo() {
        super();
    }

    public BBSModuleBo(ForumModule forum) {
        // Overloads are chosen by static type, so this always runs the ForumModule version and
        // resets the own fields, even when the argument is really a BBSModuleBo.
        this.copyFromModule(forum);
    }

    public BBSModuleBo(final JSONObject boardObj) throws JSONException {
        parse(boardObj);
    }

    public void copyFromModule(BBSModuleBo module) {
        setId(module.getId());
        setName(module.getName());
        // The list is shared by reference, so a later parse on either object that finds "sub"
        // clears and refills the list both objects see.
        setSubCategorys(module.getSubCategorys());
        setType(module.getType());
        setHistoryType(module.getHistoryType());
        contentlimitlen = module.contentlimitlen;
    }

    public void copyFromModule(ForumModule module) {
        this.setId(module.getId());
        this.setName(module.getName());
        this.setType(module.getType());
        this.setHistoryType(module.getHistoryType());

        this.subCategorys = null;
        this.contentlimitlen = 0;
    }

    public void copyFromModule(BBSModuleInfoBo moduleInfo) {
        // Id, name, type and history type stay as they were; only the two board-info values
        // change.
        subCategorys = moduleInfo.getSubCategorys();
        contentlimitlen = moduleInfo.getContentLimitLength();
    }

    /**
     * 文章内容长度限制
     */
    public int getContentLimitLength() {
        return contentlimitlen;
    }

    public List<String> getSubCategorys() {
        return subCategorys;
    }

    @Override
    public void parse(@NonNull final JSONObject moduleObj) throws JSONException {
        // 不进行super.parse(moduleObj);的调用
        contentlimitlen = moduleObj.has("limitLen") ? moduleObj.getInt("limitLen") : 0;

        if (moduleObj.has("sub")) {
            JSONArray categoryArray = moduleObj.getJSONArray(("sub"));
            // An existing list is cleared and reused rather than replaced, so a previous ["a","b"]
            // with sub ["c"] becomes ["c"] in the same list instance.
            if (subCategorys != null) {
                subCategorys.clear();
            } else {
                subCategorys = new ArrayList<String>();
            }
            for (int j = 0; j < categoryArray.length(); j++) {
                subCategorys.add(categoryArray.getString(j));
            }
        } else {
            subCategorys = null;
        }
    }

    public void setContentLimitLength(int limitLen) {
        this.contentlimitlen = limitLen;
    }

    public void setSubCategorys(List<String> subCategorys) {
        this.subCategorys = subCategorys;
    }
    
}
