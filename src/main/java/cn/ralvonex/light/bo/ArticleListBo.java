/*
 * Parses one page of forum notes. Paging data comes from the whole object, and a list of ForumNote
 * entities comes from the list key. parse never throws: bad array entries and notes that fail to
 * parse are logged and skipped, so the list can be shorter than the array.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonCreator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListBo extends Entity implements Serializable {

    /**
     * Builds through the public constructor, which parses at once.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ArticleListBo(jsonObject);
        }
    };
    private ForumNotePageBo forumNotePageBo;
    private List<Entity> forunNoteList;

    public ArticleListBo(JSONObject jsonObject) {
        parse(jsonObject);
    }

    public ForumNotePageBo getForumNotePageBo() {
        return forumNotePageBo;
    }

    public List<Entity> getForunNoteList() {
        return forunNoteList;
    }

    public void parse(JSONObject data) {
        // The page object is built from the same top-level object, not from a nested key.
        forumNotePageBo = new ForumNotePageBo(data);
        JSONArray noteList;
        // Without a list key, forunNoteList keeps its previous value, which is null on a new
        // object. With the key it is always a fresh list, possibly empty.
        if (data.has("list")) {
            forunNoteList = new ArrayList<Entity>();
            try {
                // If list is not an array, noteList becomes null below and the loop is skipped,
                // leaving an empty list.
                noteList = data.getJSONArray("list");
            } catch (JSONException e) {
                noteList = null;
                e.printStackTrace();
            }
            for (int index = 0; noteList != null && index < noteList.length(); index++) {
                JSONObject note = null;
                try {
                    note = noteList.getJSONObject(index);
                } catch (JSONException e) {
                    note = null;
                    e.printStackTrace();
                }
                // Example: [note, 5, note] yields two entries, since 5 is not an object.
                if (note != null) {
                    try {
                        ForumNote forumNote = (ForumNote) ForumNote.ENTITY_CREATOR.createFromJSONObject(note);
                        forunNoteList.add(forumNote);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }
    }

    public void setForumNotePageBo(ForumNotePageBo forumNotePageBo) {
        this.forumNotePageBo = forumNotePageBo;
    }

    public void setForunNoteList(List<Entity> forunNoteList) {
        this.forunNoteList = forunNoteList;
    }
}
