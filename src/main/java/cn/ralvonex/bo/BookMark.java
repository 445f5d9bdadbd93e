/*
 * Holds one bookmark: the mark, book and chapter ids with their names, plus an optional
 * last-updated date read from a text field.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义书签业务数据对象。
 */
public final class BookMark extends Entity {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new BookMark(object);
		}
	};

	private int _bookid;
	private String _bookname;
	private int _chapterid;
	private String _chaptername;
	private int _markid;

	private Date _updatedDate;

	/**
	 * The five keys markId, bookId, bookName, chapterId and chapterName are required; a missing
	 * one throws JSONException before any later field is read.
	 */
	private void parse(JSONObject object) throws JSONException {
		_markid = object.getInt("markId");
		_bookid = object.getInt("bookId");
		_bookname = object.getString("bookName");
		_chapterid = object.getInt("chapterId");
		_chaptername = object.getString("chapterName");

		// "updated" is optional; when absent, _updatedDate stays null. When present, the text is
		// converted by DateUtils.parseDate and the result is stored as returned.
		if (object.has("updated")) {
			String dateStr = object.getString("updated");
			_updatedDate = DateUtils.parseDate(dateStr);
		}
	}

	public int getBookid() {
		return _bookid;
	}

	public String getBookname() {
		return _bookname;
	}

	public int getChapterid() {
		return _chapterid;
	}

	public String getChaptername() {
		return _chaptername;
	}

	public int getMarkid() {
		return _markid;
	}

	public Date getUpdatedDate() {
		return _updatedDate;
	}

	public void setBookid(int bookid) {
		_bookid = bookid;
	}

	public void setBookname(String bookname) {
		_bookname = bookname;
	}

	public void setChapterid(int chapterid) {
		_chapterid = chapterid;
	}

	public void setChaptername(String chaptername) {
		_chaptername = chaptername;
	}

	public void setMarkid(int markid) {
		_markid = markid;
	}

	public void setUpdatedDate(Date updatedDate) {
		_updatedDate = updatedDate;
	}

	public BookMark() {
	}

	private BookMark(JSONObject object) throws JSONException {
		parse(object);
	}
}
