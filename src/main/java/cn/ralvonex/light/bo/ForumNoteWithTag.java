/*
 * Extends ForumNote with a tag, a pinned flag, a count and a special flag read from JSON, and
 * orders notes with pinned ones first and then by count, largest first. parse runs the ForumNote
 * parse before reading the extra keys. Both ENTITY_CREATOR and the JSONObject constructor go
 * through parse.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonCreator;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯热帖 帖子（含有标签）
 *
 */
public class ForumNoteWithTag extends ForumNote {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new ForumNoteWithTag(object);
        }
    };

    private boolean isTop;

    private int count;

    private String tag;

    private boolean isSpecial;//显示为专区的帖子

    public ForumNoteWithTag() {
    }

    /**
     * Two pinned notes compare equal, and a pinned note sorts before an unpinned one. Between
     * unpinned notes the larger count comes first: this.count 3 against other.count 7 gives 4,
     * placing this after the other. Any other argument, including null, yields -1.
     */
    @Override
    public int compareTo(Object obj) {
        if (this == obj) {
            return 0;
        }
        if (obj != null && obj instanceof ForumNoteWithTag) {
            ForumNoteWithTag tag = (ForumNoteWithTag) obj;
            if (this.isTop) {
                if (tag.isTop) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (tag.isTop) {
                return 1;
            } else {
                return tag.count - this.count; // 降序
            }
        }
        return -1;
    }

    public int getCount() {
        return count;
    }

    public boolean getSpecial() {
        return isSpecial;
    }

    public String getTag() {
        return tag;
    }


    public boolean isTop() {
        return isTop;
    }

    @Override
    public void parse(@NonNull JSONObject object) throws JSONException {
        super.parse(object);
        // optString with a null fallback leaves tag null when the key is missing.
        tag = object.optString("tag", null);
        // optInt gives 0 for a missing key, so only an explicit 1 marks the note as pinned.
        int v = object.optInt("isTop");
        isTop = v == 1;
        // count is not read from JSON; parse resets it to 0, and it changes only through setCount.
        count = 0;
        // Without a shortTitle key, isSpecial keeps its previous value; with one, only the value 1
        // sets it.
        if (object.has("shortTitle")) {
            isSpecial = object.optInt("shortTitle") == 1;
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    public String toString() {
        // Shows at most the first five characters of the title.
        return "ForumNoteWithTag [tag=" + tag + ", isTop=" + isTop + ", count=" + count + ", title="
                + _title.substring(0, Math.min(5, _title.length()))
                + "]";
    }

    public ForumNoteWithTag(final JSONObject object) throws JSONException {
        parse(object);
    }

}
