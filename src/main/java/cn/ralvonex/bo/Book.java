/*
 * Holds one book's fields and its chapter list, read from either of two JSON shapes and written
 * back as JSON. BOOKINFO_CREATOR reads a wrapped shape, with the book fields under "summary" and
 * the chapters under "list". ENTITY_CREATOR reads a flat shape through parse, which accepts
 * camel-case or lower-case spellings of several keys. copyData merges another instance into this
 * one and keeps the current values wherever the source's are non-positive, empty or the text
 * "null". toJson writes the flat shape using the camel-case keys that parse checks first.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.StringUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义图书业务数据对象。
 */
public final class Book extends CommonNoteBase implements JsonParsable,
		IImageSupportable {

	/**
	 * Fields missing from the wrapped shape keep their defaults: with no "summary" object, bookid
	 * stays 0 and the title stays null.
	 */
	public static final JsonCreator.EntityJsonCreator BOOKINFO_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			Book bookinfo = new Book();
			bookinfo.parseBookInfo(object);
			return bookinfo;
		}
	};

	/**
	 * Throws JSONException when "author", "summary" or "picture" is missing, because parse reads
	 * these three keys without checking for them.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new Book(object);
		}
	};
	private int _bookid;
	private int _hotdegree;
	private String _picture;
	private String _regtimeChk;
	private String _summary;
	/**
	 * Null means the JSON carried no chapter array; an empty list means it carried an empty one.
	 */
	private List<Chapter> chapterList;
	private int chapterCount;
	/**
	 * Only setNoFullData sets this flag, and copyData clears it.
	 */
	private boolean noFullData;

	private void parseBookInfo(JSONObject object) throws JSONException {
		// The list is reset first so that a missing or null "list" leaves null rather than
		// chapters from an earlier parse.
		chapterList = null;
		if (object.has("list") && !object.isNull("list")) {
			JSONArray chapterArray = object.getJSONArray("list");
			if (null != chapterArray) {
				chapterList = new ArrayList<Chapter>();
				JSONObject chapterObj;
				Chapter chapter;
				for (int j = 0; j < chapterArray.length(); ++j) {
					chapterObj = chapterArray.getJSONObject(j);
					chapter = new Chapter(chapterObj);
					chapterList.add(chapter);
				}
			}
		}

		// Every key inside "summary" is read without a check, so a missing one throws
		// JSONException; here the hot degree comes from "clickCount".
		if (object.has("summary") && !object.isNull("summary")) {
			JSONObject summaryObj = object.getJSONObject("summary");
			_author = summaryObj.getString("author");
			_bookid = summaryObj.getInt("bookId");
			_title = summaryObj.getString("bookName");
			_hotdegree = summaryObj.getInt("clickCount");
			_summary = summaryObj.getString("summary");
			_picture = summaryObj.getString("picture");
			_regtimeChk = summaryObj.getString("regtimeChk");
		}
	}

	@Override
	public int compareTo(Object another) {
		// Equality from the base comparison wins. Otherwise Books are ordered by bookid, so ids 5
		// and 9 give -1, and this book sorts before any object that isn't a Book.
		if (super.compareTo(another) == 0) {
			return 0;
		}

		if (another instanceof Book) {
			Book bookinfo = (Book) another;
			if (_bookid > bookinfo._bookid) {
				return 1;
			}
			if (_bookid < bookinfo._bookid) {
				return -1;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * A field is taken from the source only if it is meaningful there. For example, if the source
	 * has bookid 0 and title "null", this book keeps its own bookid and title.
	 */
	public void copyData(Book bookInfo) {
		if (!(bookInfo._bookid <= 0)) {
			_bookid = bookInfo._bookid;
		}
		if (!(bookInfo._hotdegree <= 0)) {
			_hotdegree = bookInfo._hotdegree;
		}
		if (StringUtils.isNotEmpty(bookInfo._summary) && !bookInfo._summary.equals("null")) {
			_summary = bookInfo._summary;
		}
		if (StringUtils.isNotEmpty(bookInfo._picture) && !bookInfo._picture.equals("null")) {
			_picture = bookInfo._picture;
		}
		if (StringUtils.isNotEmpty(bookInfo._title) && !bookInfo._title.equals("null")) {
			_title = bookInfo._title;
		}
		if (StringUtils.isNotEmpty(bookInfo._author) && !bookInfo._author.equals("null")) {
			_author = bookInfo._author;
		}

		// After a merge the object counts as full data, whatever the source's flag was.
		noFullData = false;

		// chapterCount is copied even when it is 0. The chapter list is shared by reference, not
		// copied, and only when the source has one.
		chapterCount = bookInfo.chapterCount;
		if (null != bookInfo.chapterList) {
			chapterList = bookInfo.chapterList;
		}
	}

	public int getBookid() {
		return _bookid;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public List<Chapter> getChapterList() {
		return chapterList;
	}

	public int getHotdegree() {
		return _hotdegree;
	}

	public String getPictureUrl() {
		return _picture;
	}

	public String getSummary() {
		return _summary;
	}

	public boolean isNoFullData() {
		return noFullData;
	}

	/**
	 * For each aliased key the camel-case spelling wins when both are present; when neither is
	 * present the field keeps its earlier value.
	 */
	public void parse(@NonNull JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("bookId")) {
			_bookid = jsonObject.getInt("bookId");
		} else if (jsonObject.has("bookid")) {
			_bookid = jsonObject.getInt("bookid");
		}

		if (jsonObject.has("bookName")) {
			_title = jsonObject.getString("bookName");
		} else if (jsonObject.has("bookname")) {
			_title = jsonObject.getString("bookname");
		}

		if (jsonObject.has("hotDegree")) {
			_hotdegree = jsonObject.getInt("hotDegree");
		} else if (jsonObject.has("hotdegree")) {
			_hotdegree = jsonObject.getInt("hotdegree");
		} else if (jsonObject.has("clickCount")) {
			_hotdegree = jsonObject.getInt("clickCount");
		}

		// These three keys are required; getString throws JSONException if any one is missing.
		_author = jsonObject.getString("author");
		_summary = jsonObject.getString("summary");
		_picture = jsonObject.getString("picture");
		if (jsonObject.has("regtimeChk")) {
			_regtimeChk = jsonObject.getString("regtimeChk");
		}

		// 章节列表
		chapterList = null;
		// The reset-then-fill pattern from parseBookInfo is used again, here with the key
		// "chapterList".
		if (jsonObject.has("chapterList") && !jsonObject.isNull("chapterList")) {
			JSONArray chapterArray = jsonObject.getJSONArray("chapterList");
			if (null != chapterArray) {
				chapterList = new ArrayList<Chapter>();
				for (int i = 0; i < chapterArray.length(); ++i) {
					JSONObject chapterObj = chapterArray.getJSONObject(i);
					Chapter chapter = new Chapter(chapterObj);
					chapterList.add(chapter);
				}
			}
		}
	}

	public void setBookid(int bookid) {
		_bookid = bookid;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public void setChapterList(List<Chapter> chapterList) {
		this.chapterList = chapterList;
	}

	public void setHotdegree(int hotdegree) {
		_hotdegree = hotdegree;
	}

	public void setNoFullData(boolean noFullData) {
		this.noFullData = noFullData;
	}

	public void setPictureUrl(String url) {
		_picture = url;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public void toJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("bookId", _bookid);
		jsonObject.put("bookName", _title);
		jsonObject.put("author", _author);
		jsonObject.put("hotDegree", _hotdegree);
		jsonObject.put("summary", _summary);
		jsonObject.put("picture", _picture);
		jsonObject.put("regtimeChk", _regtimeChk);

		// A null or empty chapter list is not written, so parsing this output gives a null chapter
		// list in both cases.
		if (chapterList != null && chapterList.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < chapterList.size(); i++) {
				JSONObject item = new JSONObject();
				chapterList.get(i).toJson(item);
				jsonArray.put(i, item);
			}
			jsonObject.put("chapterList", jsonArray);
		}
	}

	@Override
	public String getCategoryName() {
		// Books carry no category name, so callers get null.
		return null;
	}

	public Book() {

	}

	/**
	 * Private, so JSON construction goes through ENTITY_CREATOR.
	 */
	private Book(JSONObject object) throws JSONException {
		parse(object);
	}

}
