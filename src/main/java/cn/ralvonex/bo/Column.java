/*
 * Holds one expert-column article read from a JSON object and writes the same keys back.
 * ENTITY_CREATOR is the entry point the list types use: it calls the private constructor, which
 * runs parse to fill the eleven fields. Column overrides getTitle, setTitle, parse and toJson from
 * CommonNoteBase without calling the base versions. So its own title field replaces the inherited
 * one, and parsing leaves the inherited author, summary and origin-title fields unset.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 香港天涯CMS新栏目—专家专栏
 */
public class Column extends CommonNoteBase {

	private static final long serialVersionUID = -8960508436965676318L;

	/**
	 * <p>
	 * Getter for the field <code>ENTITY_CREATOR</code>.
	 * </p>
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json)
				throws JSONException {
			return new Column(json);
		}
	};

	/**
	 * parse reads each of these through JSONUtil, with a fallback of 0 for the ids and an empty
	 * string for the text fields. An instance made by the public constructor keeps them 0 or null
	 * until setters run.
	 */
	private int sectionId;
	private int articleId;
	private String title;
	private String headerPic;
	private String smallHeaderPic;
	private String honor;
	private String authorName;
	private String authorSummary;
	/**
	 * Read from and written to the key "xinzhiUrl", not "url", so parse and toJson must change
	 * together.
	 */
	private String url;
	private String articleSummary;
	private String publishTime;

	/**
	 * Constructor for Column.
	 */
	public Column() {
	}

	/**
	 * Constructor for Column.
	 *
	 * @param jsonObj
	 *            a {@link org.json.JSONObject} object.
	 * @throws org.json.JSONException
	 *             if any.
	 */
	private Column(JSONObject jsonObj) throws JSONException {
		parse(jsonObj);
	}

	public int getArticleId() {
		return articleId;
	}

	public String getArticleSummary() {
		return articleSummary;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorSummary() {
		return authorSummary;
	}

	public String getHeaderPic() {
		return headerPic;
	}

	public String getHonor() {
		return honor;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getSmallHeaderPic() {
		return smallHeaderPic;
	}

	/**
	 * Returns this class's own title field, which parse has already cleaned of entities, not the
	 * inherited _title.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Replaces the base parse entirely, and jsonObj must be non-null. The replaceAll chain below
	 * calls a method on title, so it needs a non-null string there.
	 */
	@Override
	public void parse(@NonNull JSONObject jsonObj) throws JSONException {
		sectionId = JSONUtil.getInt(jsonObj, "sectionId", 0);
		articleId = JSONUtil.getInt(jsonObj, "articleId", 0);

		// Example: "A&nbsp;B&#38;C" becomes "A B&C", and each "&#8203;" is removed outright.
		title = JSONUtil.getString(jsonObj, "title", "");
		// &#38; is turned into & last, so "&#38;nbsp;" ends as the text "&nbsp;" rather than a
		// space. Parsing the output of toJson again would then turn that into a space.
		title = title.replaceAll("&#8203;", "").replaceAll("&nbsp;", " ")
				.replaceAll("&#38;", "&");

		headerPic = JSONUtil.getString(jsonObj, "headerPic", "");
		smallHeaderPic = JSONUtil.getString(jsonObj, "smallHeaderPic", "");
		honor = JSONUtil.getString(jsonObj, "honor", "");
		authorName = JSONUtil.getString(jsonObj, "authorName", "");
		authorSummary = JSONUtil.getString(jsonObj, "authorSummary", "");
		url = JSONUtil.getString(jsonObj, "xinzhiUrl", "");
		articleSummary = JSONUtil.getString(jsonObj, "articleSummary", "");
		publishTime = JSONUtil.getString(jsonObj, "publishTime", "");

	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public void setArticleSummary(String articleSummary) {

		this.articleSummary = articleSummary;
	}

	public void setAuthorName(String authorName) {

		this.authorName = authorName;
	}

	public void setAuthorSummary(String authorSummary) {

		this.authorSummary = authorSummary;
	}

	public void setHeaderPic(String headerPic) {

		this.headerPic = headerPic;
	}

	public void setHonor(String honor) {

		this.honor = honor;
	}

	public void setPublishTime(String publishTime) {

		this.publishTime = publishTime;
	}

	public void setSectionId(int sectionId) {

		this.sectionId = sectionId;
	}

	public void setSmallHeaderPic(String smallHeaderPic) {

		this.smallHeaderPic = smallHeaderPic;
	}

	@Override
	public void setTitle(String title) {

		this.title = title;
	}

	public void setUrl(String url) {

		this.url = url;

	}

	/**
	 * Writes every field under the keys parse reads, so apart from the title handling noted in
	 * parse, feeding the output to parse rebuilds the same values. Nothing from CommonNoteBase is
	 * written.
	 */
	@Override
	public void toJson(JSONObject jsonObj) throws JSONException {
		jsonObj.put("sectionId", sectionId);
		jsonObj.put("articleId", articleId);
		jsonObj.put("title", title);
		jsonObj.put("headerPic", headerPic);
		jsonObj.put("smallHeaderPic", smallHeaderPic);
		jsonObj.put("honor", honor);
		jsonObj.put("authorName", authorName);
		jsonObj.put("authorSummary", authorSummary);
		jsonObj.put("xinzhiUrl", url);
		jsonObj.put("articleSummary", articleSummary);
		jsonObj.put("publishTime", publishTime);

	}

}
