/*
 * Builds a mixed feed list from one JSON object. The object itself becomes a NewDailyMoodBo at the
 * head of entityList, and each entry of its "items" array becomes a ForumNoteWithTag appended
 * after it. Both ENTITY_CREATOR and the JSONObject constructor reach parse.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注
 */
public class FocusBolist extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Factory hook that lets generic JSON parsing code build this type by delegating to the
     * JSONObject constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject object)
                throws JSONException {
            return new FocusBolist(object);
        }

    };

    private Date serverTime;

    private String createTime;

    private NewDailyMoodBo mNewDailyMoodBo;

    private final List<Entity> entityList = new ArrayList<>();

    public FocusBolist() {

    }

    public List<Entity> getEntityList() {
        return entityList;
    }


    public NewDailyMoodBo getNewDailyMoodBo() {
        return mNewDailyMoodBo;
    }

    /**
     * The same object, not a nested one, is read as the mood entry, so after construction it sits
     * at index 0; with three items the list ends at size 4. A missing "items" key leaves only the
     * mood entry, and a non-object element makes getJSONObject throw.
     */
    protected void parse(final JSONObject object) throws JSONException {
        mNewDailyMoodBo = (NewDailyMoodBo) NewDailyMoodBo.ENTITY_CREATOR.createFromJSONObject(object);
        entityList.add(mNewDailyMoodBo);
        createTime = mNewDailyMoodBo.getCreateTime();
        JSONArray items = object.optJSONArray("items");
        JSONObject item;
        Entity followedNewItems;
        for (int i = 0; items != null && i < items.length(); ++i) {
            item = items.getJSONObject(i);
            followedNewItems = ForumNoteWithTag.ENTITY_CREATOR.createFromJSONObject(item);
            entityList.add(followedNewItems);
        }
    }

    public FocusBolist(final JSONObject object) throws JSONException {
        this();
        parse(object);
    }
}
