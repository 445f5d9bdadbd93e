/*
 * Holds limits and current counts for secret and public creations, read from JSON by the private
 * constructor that ENTITY_CREATOR calls. The predicates compare each limit with its count, and the
 * last two combine those results.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMircobbsCountBo extends Entity {

    private static final long serialVersionUID = 1L;
    private int maxSealItemCount;//最大私密帖子创建数
    private int maxOpenItemCount;//最大公开帖子创建数
    private int sealItemCount;//私密帖子创建数
    private int openItemCount;//公开帖子创建数


    public UserMircobbsCountBo() {
    }

    private UserMircobbsCountBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(final JSONObject json) throws JSONException {
        // getInt throws JSONException when any of the four keys is missing or not numeric, so the
        // whole object fails to build.
        maxSealItemCount = json.getInt("maxSecretCount");
        maxOpenItemCount = json.getInt("maxPublicCount");
        sealItemCount = json.getInt("secretCount");
        openItemCount = json.getInt("publicCount");
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UserMircobbsCountBo(json);
        }
    };

    public boolean isCanCreateOpenMicrobbs() {
        // True only while the count is below the limit: a max of 5 and a count of 4 give 1, true;
        // a count of 5 or 6 gives 0 or -1, false.
        return maxOpenItemCount - openItemCount > 0;
    }

    public boolean isCanCreateSealMicrobbs() {
        return maxSealItemCount - sealItemCount > 0;
    }

    public boolean isCanCreateMicrobbs() {
        return isCanCreateOpenMicrobbs() || isCanCreateSealMicrobbs();
    }

    public boolean isAllTypesCanCreateMicrobbs() {
        return isCanCreateOpenMicrobbs() && isCanCreateSealMicrobbs();
    }
}
