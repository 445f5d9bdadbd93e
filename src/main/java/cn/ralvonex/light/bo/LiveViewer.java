/*
 * A User seen as a live-room viewer. It adds a reward total parsed from JSON and a crown level
 * that only its setter fills. It can be built from JSON through ENTITY_CREATOR, or from a login id
 * with an optional user name.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewer extends User {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveViewer(json);
        }
    };
    private long shang;
    private int crownLevel;

    public int getCrownLevel() {
        return crownLevel;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // User.parse fills the inherited fields first. optLong then gives 0 when "shang" is
        // absent.
        super.parse(json);
        shang = json.optLong("shang");
    }

    public void setCrownLevel(int crownLevel) {
        this.crownLevel = crownLevel;
    }

    public LiveViewer(int loginId) {
        setLoginId(loginId);
    }

    public LiveViewer(int loginId, String userName) {
        setLoginId(loginId);
        setUserName(userName);
    }

    LiveViewer(JSONObject json) throws JSONException {
        parse(json);
    }



}
