/*
 * Holds one chapter's id and name. parse accepts either chapterId/chapterName or the shorter
 * id/name keys, while toJson always writes the long pair, so anything it writes can be parsed back
 * by the first branches.
 */
package cn.ralvonex.bo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Chapter extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new Chapter(json);
        }
    };

    /**
     * 章节名
     */
    private String _chaptername;
    /**
     * 章节id
     */
    private int _chapterid;

    /**
     * @return the chapter id
     */
    public int getChapterId() {
        return _chapterid;
    }

    /**
     * @return the chapter name
     */
    public String getChapterName() {
        return _chaptername;
    }


    /**
     * The long key is tried first and the short one only when the long key is absent. If both keys
     * are absent, getInt or getString throws JSONException, which leaves the object partly filled.
     */
    @Override
    public void parse(final JSONObject json) throws JSONException {
        if (json.has("chapterId")) {
            _chapterid = json.getInt("chapterId");
        } else {
            _chapterid = json.getInt("id");
        }
        if (json.has("chapterName")) {
            _chaptername = json.getString("chapterName");
        } else {
            _chaptername = json.getString("name");
        }
    }

    /**
     * @param chapterId the _chapterid to set
     */
    public void setChapterId(int chapterId) {
        this._chapterid = chapterId;
    }

    /**
     * @param chapterName the chapter name to set
     */
    public void setChapterName(String chapterName) {
        this._chaptername = chapterName;
    }

    /**
     * Writes the long key names and overwrites any values already stored under them in the target
     * object.
     */
    @Override
    public void toJson(final JSONObject json) throws JSONException {
        json.put("chapterId", _chapterid);
        json.put("chapterName", _chaptername);
    }

    public Chapter() {
    }

    /**
     * The map is not read, so the chapter id stays 0 and the chapter name stays null.
     */
    public Chapter(final Map<String, String> map) {
    }

    public Chapter(int chapterid, String chaptername) {
        this._chapterid = chapterid;
        this._chaptername = chaptername;
    }


    public Chapter(final JSONObject json) throws JSONException {
        parse(json);
    }

}
