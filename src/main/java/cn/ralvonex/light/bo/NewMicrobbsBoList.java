/*
 * Reads a reply object into a list of NewMicrobbsBo entries plus three optional timestamps. The
 * constructor walks the "list" array in order, turning each element into an entry through
 * NewMicrobbsBo.CREATOR, then reads the three long values when their keys are present.
 * ENTITY_CREATOR wraps that constructor so generic JSON factory code can build this list.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微吧多个的返回结果
 *
 */
public class NewMicrobbsBoList extends Entity {

    private static final long serialVersionUID = 8881833695740869466L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NewMicrobbsBoList(json);
        }
    };

    /**
     * Stays null when "list" is missing or JSON null; otherwise holds one entry per array element,
     * in array order.
     */
    private ArrayList<Entity> mList;

    /**
     * -1 means the key was absent from the reply; a key that is present but not numeric gives 0
     * through optLong.
     */
    private long              lastTimeForAct      = -1;
    private long              lastTimeForDashang  = -1;
    private long              lastTimeForRalvoNexHao = -1;

    public long getLastTimeForAct() {
        return lastTimeForAct;
    }

    public long getLastTimeForDashang() {
        return lastTimeForDashang;
    }

    public long getLastTimeForRalvoNexHao() {
        return lastTimeForRalvoNexHao;
    }

    public ArrayList<Entity> getList() {
        return mList;
    }

    public void setLastTimeForAct(long lastTimeForAct) {
        this.lastTimeForAct = lastTimeForAct;
    }

    public void setLastTimeForDashang(long lastTimeForDashang) {
        this.lastTimeForDashang = lastTimeForDashang;
    }

    public void setLastTimeForRalvoNexHao(long lastTimeForRalvoNexHao) {
        this.lastTimeForRalvoNexHao = lastTimeForRalvoNexHao;
    }

    public void setList(ArrayList<Entity> list) {
        this.mList = list;
    }

    public NewMicrobbsBoList(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for JSONObject.NULL, so getJSONArray runs only
        // when some value is there; a value that is not an array makes it throw.
        if (!json.isNull("list")) {
            JSONArray jsonArray = json.getJSONArray("list");
            if (jsonArray != null) {
                mList = new ArrayList<Entity>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(index);
                    // Each element must be a JSON object, or getJSONObject throws and the whole
                    // constructor fails with no partial list returned.
                    NewMicrobbsBo news = (NewMicrobbsBo) NewMicrobbsBo.CREATOR.createFromJSONObject(jsonObj);
                    mList.add(news);
                }
            }
        }
        // The has() guard keeps the -1 default when the key is missing; without it optLong would
        // store 0.
        if (json.has("lastTimeForAct"))
            lastTimeForAct = json.optLong("lastTimeForAct");
        if (json.has("lastTimeForDashang"))
            setLastTimeForDashang(json.optLong("lastTimeForDashang"));
        // The reply key is spelled "lastTimeForRalvonexHao", which differs from the field name;
        // reading it under another spelling leaves the field at -1.
        if (json.has("lastTimeForRalvonexHao"))
            setLastTimeForRalvoNexHao(json.optLong("lastTimeForRalvonexHao"));
    }

}
