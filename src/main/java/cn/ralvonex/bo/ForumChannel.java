/*
 * Builds a forum channel from JSON: a name plus a list of ForumModule entries created by
 * ForumModule.ENTITY_CREATOR. JSON construction goes only through ENTITY_CREATOR and the private
 * constructor. The public no-arg constructor leaves every field null. Parsing never sets the id;
 * only setId does.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumChannel extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(final JSONObject data) throws JSONException {
            return new ForumChannel(data);
        }
    };
    private String id;
    private List<ForumModule> list;
    private String name;

    /**
     * The name comes from "name", else from "type", else it is null; {type:"x"} gives "x".
     */
    private void parse(final JSONObject data) throws JSONException {
        if (data.has("name")) {
            name = data.getString("name");
        } else if (data.has("type")) {
            name = data.getString("type");
        } else {
            name = null;
        }
        // The reset means a channel with neither usable key ends with a null list rather than an
        // earlier one.
        list = null;
        // "list" takes precedence over "sublist". Only sublist entries are stamped with
        // setChannelName, which relies on the name being parsed above first.
        if (data.has("list") && !data.isNull("list")) {
            JSONArray items = data.getJSONArray("list");
            if (items != null) {
                list = new ArrayList<ForumModule>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject dataItem = items.getJSONObject(i);
                    ForumModule bo = (ForumModule) ForumModule.ENTITY_CREATOR.createFromJSONObject(dataItem);
                    list.add(bo);
                }
            }
        } else if (data.has("sublist") && !data.isNull("sublist")) {
            JSONArray items = data.getJSONArray("sublist");
            if (items != null) {
                list = new ArrayList<ForumModule>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject dataItem = items.getJSONObject(i);
                    ForumModule bo = (ForumModule) ForumModule.ENTITY_CREATOR.createFromJSONObject(dataItem);
                    // Each sublist module gets this channel's name, which may be null when neither
                    // "name" nor "type" was present.
                    bo.setChannelName(name);
                    list.add(bo);
                }
            }
        }

    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, which is null when the JSON had no usable list.
     */
    public List<ForumModule> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<ForumModule> list) {
        this.list = list;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public ForumChannel() {
        // for deserializable
    }

    private ForumChannel(final JSONObject data) throws JSONException {
        // 解析成员
        parse(data);
    }

}
