/*
 * Parses a response that carries a column's introduction text and its articles. Only the first
 * element of "items" is used: its "content" string is cleaned of spaces and extra line breaks, and
 * its "articles" array becomes Column entities. When the content is found to hold images,
 * filterContent then tidies the whitespace around image tags. toJson writes the reverse shape, a
 * single-element "items" array, and expects every list entry to be a Column.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.NoteContentUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类ColumnInfo.java的实现描述：新栏目
 */
public final class ColumnInfo extends Entity implements JsonParsable {

    /**
     * The constant <code>serialVersionUID=-2557365581605747171L</code>
     */
    private static final long serialVersionUID = -2557365581605747171L;
    private static final String wrap = "\n\n";
    /**
     * Four characters: a space, a newline and two copies of char 12288. parse strips this exact
     * sequence from the end of the content once, before the wider cleanup.
     */
    private static final String BadTail = String
            .valueOf((new char[] { ' ', '\n', (char) 12288, (char) 12288 }));

    /**
     * <p>
     * Getter for the field <code>ENTITY_CREATOR</code>.
     * </p>
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json)
                throws JSONException {
            return new ColumnInfo(json);
        }

    };
    private String content;
    private boolean hasPicture;
    private List<Entity> entityList;

    public ColumnInfo() {
    }

    /**
     * Acts only when hasPicture is true. Example: "A[imgstart]" becomes "A\n[imgstart]", while
     * "A\n\n[imgstart]" is left as it is, because the pattern takes at most one newline and puts
     * one back.
     */
    public void filterContent() {
        if (content != null && hasPicture) {
            // 去除 image标签 后面的空格
            content = content.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "");
            // 在 image标签前，保留一个换行
            content = content.replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
        }
    }

    public String getContent() {
        return content;
    }

    public List<Entity> getEntityList() {
        return entityList;
    }

	public boolean isHasPicture() {
		return hasPicture;
	}

	@Override
	public void parse(JSONObject jsonObj) throws JSONException {
		// A fresh list on each call, so after parse the list is empty rather than null when
		// "items" is missing or empty.
		entityList = new ArrayList<Entity>();
		JSONArray array = jsonObj.optJSONArray("items");
		if (null != array && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject result;
				result = array.getJSONObject(i);
				// Items after the first are walked but never read.
				if (i == 0) {
					content = result.getString("content");
					if (content != null && content.endsWith(BadTail)) {
						content = content.substring(0, content.length()
								- BadTail.length());
					}
					if (null != content) {
						// 去除所有全角空格、空格和不间断空格，连续换行合并为一个空行
						content = content.replaceAll("　", "");
						// This drops every ASCII space, including those between words.
						content = content.replaceAll(" ", "");
						content = content.replaceAll("[\\u00A0]+", "");
						// Every run of newlines becomes exactly one blank line. Example:
						// "\n\nA\n\n\nB\n" turns into "\n\nA\n\nB\n\n", and the two trims below
						// leave "A\n\nB".
						content = content.replaceAll("\n+", wrap);
						if (content.startsWith(wrap)) {// 只有一个 wrap
							content = content.substring(2);
						}
						if (content.endsWith(wrap)) {
							content = content.substring(0, content.length()
									- wrap.length());
						}
					}
					hasPicture = NoteContentUtils.hasContentImage(content);
					if (content != null && hasPicture) {
						filterContent();
					}
					JSONArray articles = result.optJSONArray("articles");
					if (null != articles && articles.length() > 0) {
						for (int j = 0; j < articles.length(); j++) {
							JSONObject articleJson;
							articleJson = articles.getJSONObject(j);
							Entity entity = Column.ENTITY_CREATOR
									.createFromJSONObject(articleJson);
							entityList.add(entity);
						}
					}
				}

			}
		} else {
			entityList.clear();
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEntityList(List<Entity> entityList) {

		this.entityList = entityList;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	/**
	 * hasPicture is not written, so parse recomputes it. The cast needs every entry to be a
	 * Column, which parse guarantees but setEntityList does not.
	 */
	@Override
	public void toJson(JSONObject jsonObj) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("content", content);

		if (null != entityList && entityList.size() > 0) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < entityList.size(); i++) {
				JSONObject jb = new JSONObject();
				Column column = (Column) entityList.get(i);
				column.toJson(jb);
				ja.put(i, jb);
			}
			item.put("articles", ja);
		}

		JSONArray items = new JSONArray();
		items.put(0, item);
		jsonObj.put("items", items);
	}

	protected ColumnInfo(JSONObject jsonObj) throws JSONException {
		this();
		parse(jsonObj);
	}

}
