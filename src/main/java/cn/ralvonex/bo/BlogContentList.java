/*
 * Holds one blog post's header fields and an optional list of its content items, and converts both
 * to and from JSON. parse builds each item as a NoteContent via parseBlog, and toJson casts each
 * item back to NoteContent to write it. Every list element must therefore be a NoteContent for
 * serialization to succeed. Some JSON keys differ from the field names: composeTime maps to
 * createTime, and _authorId maps to userId.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlogContentList extends Entity implements JsonParsable {

	/**
	 * Builds instances through the private constructor; exceptions from parse propagate.
	 */
	public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new BlogContentList(obj);
        }
    };
	private static final long serialVersionUID = 4L;
    private String _title;
    private String composeTime;
    private String category;
    private String _author;
    private int 	_authorId;
    private int 	_clickcount;
    private int 	_replycount;
    private int blogId;
    private int postId;

    private List<Entity> list;

    public BlogContentList() {
        super();
    }

    private BlogContentList(final JSONObject blogContentJson) throws JSONException {
        parse(blogContentJson);
    }

    public String getAuthor() {
        return _author;
    }

    public int getAuthorId() {
        return _authorId;
    }

    public int getBlogId() {
		return blogId;
	}

	public String getCategory() {
		return category;
	}

	/**
     * @return 点击数
     */
    public int getClickcount() {
        return _clickcount;
    }

    public String getComposeTime() {
		return composeTime;
	}

    public List<Entity> getList() {
		return list;
	}

	public int getPostId() {
		return postId;
	}
	
    /**
     * @return 回复数
     */
    public int getReplycount() {
        return _replycount;
    }

    public String getTitle() {
        return _title;
    }


    @Override
    public void parse(JSONObject json) throws JSONException {
        // Title, createTime and author are given "" as the default argument. Category is given
        // null, so it alone may stay null after parsing.
        _title = JSONUtil.getString(json, "title", "");
        composeTime = JSONUtil.getString(json, "createTime", "");
        // The numeric fields use optInt, so a missing or non-numeric value becomes 0 instead of
        // failing.
        _clickcount = (json.optInt("clickCount"));
        _replycount = (json.optInt("replyCount"));
        category = JSONUtil.getString(json, "category", null);
        _authorId = json.optInt("userId");
        _author = JSONUtil.getString(json, "author", "");
        blogId = json.optInt("blogId");
        postId = json.optInt("postId");
        // parse is public and may run again, so the list is cleared here to keep old items from
        // surviving a reparse whose JSON has no list.
        this.list = null;
        
        // A missing list or a JSON null leaves list null, while an empty array gives an empty
        // ArrayList.
        if (json.has("list") && !json.isNull("list"))
        {
        	JSONArray jsonArray = json.getJSONArray("list");
        	if (jsonArray != null)
        	{
        		list = new ArrayList<Entity>();
        		for (int i=0; i<jsonArray.length(); i++)
        		{
        			// getJSONObject throws if an element is not an object. Parsing then stops with
        			// list already holding the earlier items.
        			JSONObject jsonObject = jsonArray.getJSONObject(i);
        			NoteContent noteContent = new NoteContent();
        			noteContent.parseBlog(jsonObject);
        			list.add(noteContent);
        		}
        	}
        }
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public void setAuthorId(int authorId) {
        _authorId = authorId;
    }

    public void setBlogId(int blogId) {
		this.blogId = blogId;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
    /**
     * @param clickcount 点击数
     */
    public void setClickcount(int clickcount) {
        _clickcount = clickcount;
    }

    public void setComposeTime(String composeTime) {
		this.composeTime = composeTime;
	}

    public void setList(List<Entity> content) {
		this.list = content;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	/**
     * @param replycount 回复数
     */
    public void setReplycount(int replycount) {
        _replycount = replycount;
    }

    public void setTitle(String title) {
        _title = title;
    }


	@Override
	public void toJson(JSONObject json) throws JSONException {
		// Keys mirror those in parse, so the header fields round-trip. A null category is not
		// written and parses back to null.
		json.put("title", _title);
		json.put("blogId", blogId);
		json.put("postId", postId);
		json.put("createTime", composeTime);
		json.put("clickCount", _clickcount);
		json.put("userId", _authorId);
		json.put("category", category);
		json.put("replyCount", _replycount);
		json.put("author", _author);
		
		 JSONArray list_json = null;
	     // A null or empty list writes no "list" key, so an empty list comes back as null after a
	     // round trip.
	     if (list != null && list.size() > 0) {
	         list_json = new JSONArray();
	         JSONObject itemJson = null;
	         for (int i = 0; i < list.size(); i++) {
	             // Each item is cast to NoteContent to serialize it, so any other Entity type here
	             // throws ClassCastException.
	             itemJson = new JSONObject();
	             ((NoteContent)list.get(i)).toJson(itemJson);
	             // Putting by index keeps the items in the same order as in list.
	             list_json.put(i, itemJson);
	         }
	         json.put("list", list_json);
	     }
		
	}
}
