/*
 * Parses one page of a channel listing: the channel's id and name, three paging numbers, and the
 * books on that page. Each book is built through Book.ENTITY_CREATOR, so every entry must meet the
 * flat book shape and its required keys.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义书籍频道列表业务数据对象。
 */
public final class BookChannel extends Entity {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new BookChannel(object);
		}
	};

	/**
	 * When parse fills this list, its elements are Book instances typed as Entity.
	 */
	private List<Entity> _books;
	private int _channelid;
	private String _channelname;
	private int _curpage;
	private int _maxpage;
	private int _pagesize;

	/**
	 * If neither spelling of the channel id or name is present, that field keeps its earlier
	 * value, which is 0 or null on a new object.
	 */
	private void parse(JSONObject object) throws JSONException {
		if (object.has("channelId")) {
			_channelid = object.getInt("channelId");
		} else if (object.has("channelid")) {
			_channelid = object.getInt("channelid");
		}

		if (object.has("channelId")) {
			_channelid = object.getInt("channelId");
		} else if (object.has("channelid")) {
			_channelid = object.getInt("channelid");
		}

		if (object.has("channelName")) {
			_channelname = object.getString("channelName");
		} else if (object.has("channelname")) {
			_channelname = object.getString("channelname");
		}

		// Each paging field falls back to 0 when missing. For example, JSON holding only
		// "curpage": 2 gives curpage 2, maxpage 0 and pagesize 0.
		if (object.has("curpage")) {
			_curpage = object.getInt("curpage");
		} else {
			_curpage = 0;
		}

		if (object.has("maxpage")) {
			_maxpage = object.getInt("maxpage");
		} else {
			_maxpage = 0;
		}

		if (object.has("pagesize")) {
			_pagesize = object.getInt("pagesize");
		} else {
			_pagesize = 0;
		}

		// An existing list is cleared and refilled in place, so a list that a caller got from
		// getBookList or passed to setBookList changes too.
		if (null == _books) {
			_books = new ArrayList<Entity>();
		} else {
			_books.clear();
		}

		// A missing or null "list" leaves an empty list here, not null as in Book's chapter
		// parsing.
		if (object.has("list") && !object.isNull("list")) {
			JSONArray list = object.getJSONArray("list");
			if (null != list) {
				for (int i = 0; i < list.length(); ++i) {
					JSONObject book = list.getJSONObject(i);
					Book article = (Book) Book.ENTITY_CREATOR.createFromJSONObject(book);
					_books.add(article);
				}
			}
		}
	}

	public List<Entity> getBookList() {
		return _books;
	}

	public int getChannelid() {
		return _channelid;
	}

	public String getChannelname() {
		return _channelname;
	}

	public int getCurpage() {
		return _curpage;
	}

	public int getMaxpage() {
		return _maxpage;
	}

	public int getPagesize() {
		return _pagesize;
	}

	public void setBookList(List<Entity> books) {
		_books = books;
	}

	public void setChannelid(int channelid) {
		_channelid = channelid;
	}

	public void setChannelname(String channelname) {
		_channelname = channelname;
	}

	public void setCurpage(int curpage) {
		_curpage = curpage;
	}

	public void setMaxpage(int maxpage) {
		_maxpage = maxpage;
	}

	public void setPagesize(int pagesize) {
		_pagesize = pagesize;
	}

	public BookChannel() {
	}

	private BookChannel(JSONObject object) throws JSONException {
		parse(object);
	}
}
