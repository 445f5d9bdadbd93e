/*
 * Turns a JSON object holding arrays of forum modules under named keys into one flat list of
 * ForumModule entities. Each entity is tagged with a ModuleTypeEnum taken from its key. The keys
 * to read are fixed at construction: a single name, a list of names, or both, with name read
 * first.
 */
package cn.ralvonex.network;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.ModuleTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForumModuleListJsonCreator implements JsonCreator.EntityListJsonCreator {

    // 定义具体的区块
    private final String name;

    private final String[] names;

    private static void addModuleToList(JSONObject jsonObject, String key, List<Entity> entities)
            throws JSONException {
        // isNull is true for an absent key or a JSON null, so such keys are skipped. A value that
        // is not an array makes getJSONArray throw JSONException, which ends the whole parse.
        if (!jsonObject.isNull(key)) {
            JSONArray arrayValue = jsonObject.getJSONArray(key);

            if (arrayValue != null) {
                for (int i = 0; i < arrayValue.length(); i++) {
                    JSONObject obj = arrayValue.getJSONObject(i);
                    ForumModule module = (ForumModule) ForumModule.ENTITY_CREATOR.createFromJSONObject(obj);
                    // The type comes from the key, not from the item, so every item under one key
                    // gets the same type.
                    module.setType(ModuleTypeEnum.from(key));
                    entities.add(module);
                }
            }
        }
    }

    /*
     * 获得各模块内容
     */
    @Override
    public List<Entity> createFromJSONObject(JSONObject jsonObject) throws JSONException {
        List<Entity> entities = new ArrayList<Entity>();

        if (name != null) {
            addModuleToList(jsonObject, name, entities);
        }

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                addModuleToList(jsonObject, names[i], entities);
            }
        }

        return entities;
    }

    ForumModuleListJsonCreator() {
        this.name = null;
        // These are the default keys in reading order, so the list holds all public modules first,
        // then tech, city and travel.
        names = new String[] { "public", "tech", "city", "travel" };
    }

    ForumModuleListJsonCreator(String name) {
        this.name = name;
        names = null;
    }

    /**
     * Only names is kept and name stays null, so createFromJSONObject reads just the given keys.
     */
    ForumModuleListJsonCreator(JSONObject jsonObject, String[] names, List<Entity> entities) {
        this.name = null;
        this.names = names;
    }

}
