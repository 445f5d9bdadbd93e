package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.HtmlUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类CollectBo.java的实现描述：收藏Bo类
 */
public final class CollectBo extends Entity {

    /**
     * 版本编号
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>Getter for the field <code>ENTITY_CREATOR</code>.</p>
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			// The only route to the JSON constructor, which is private.
			return new CollectBo(json);
		}
    	
    };

    /**
     * 收藏Id
     */
    private String id;

    /**
     * 用户Id
     */
    private int userId;

    /**
     * 收藏时间
     */
    private Date collectTime;

    /**
     * 收藏标题
     */
    private String title;

    /**
     * 关联日志Id
     */
    private int noteId;

    /**
     * 分类Id
     */
    private String categoryId;

    /**
     * 分类名称
     */
    private String categoryName;

    /**
     * 分类链接
     */
    private String categoryUrl;

    /**
     * 关联的作者
     */
    private String author;
    
    /**
     * 收藏类型
     */
    private int collectType;

    /**
     * 设置作者
     * 
     * @param author
     *            作者
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 获取作者
     * 
     * @return 作者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 设置分类Id
     * 
     * @param categoryId
     *            分类Id
     */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 获取分类Id
	 * 
	 * @return 分类Id
	 */
	public String getCategoryId() {
		return categoryId;
	}
	
    /**
     * 设置分类名称
     * 
     * @param categoryName
     *            分类名称
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * 获取分类名称
     * 
     * @return 分类名称
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * 设置分类链接
     * 
     * @param categoryUrl
     *            分类链接
     */
    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    /**
     * 获取分类链接
     * 
     * @return 分类链接
     */
    public String getCategoryUrl() {
        return this.categoryUrl;
    }

    /**
     * 设置收藏时间
     * 
     * @param collectTime
     *            收藏时间
     */
    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * 获取收藏时间
     * 
     * @return 收藏时间
     */
    public Date getCollectTime() {
        return collectTime;
    }
    
    /**
     * 设置收藏类型
     * 
     * @param collectType 收藏类型
     */
    public void setCollectType(int collectType) {
		// parse never sets collectType, so it stays 0 unless this setter is called.
		this.collectType = collectType;
	}

    /**
     * 获取收藏类型
     * 
     * @return 收藏类型
     */
	public int getCollectType() {
		return collectType;
	}
	
    /**
     * 设置Id
     * 
     * @param id
     *            Id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取Id
     * 
     * @return Id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置关联的日志Id
     * 
     * @param noteId
     *            关联的日志Id
     */
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    /**
     * 获取关联的日志Id
     * 
     * @return 关联的日志Id
     */
    public int getNoteId() {
        return noteId;
    }

    /**
     * 设置标题
     * 
     * @param title
     *            标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取标题
     * 
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置用户Id
     * 
     * @param userId
     *            用户Id
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 获取用户Id
     * 
     * @return 用户Id
     */
    public int getUserId() {
        return userId;
    }

    /**
     * <p>parse.</p>
     *
     * @param jsonObj a {@link org.json.JSONObject} object.
     * @throws org.json.JSONException if any.
     */
    private void parse(JSONObject jsonObj) throws JSONException {
        // These reads use the strict org.json getters. A missing id, userId, collectTime, title,
        // noteId or category key throws JSONException, and no CollectBo is built.
        this.id = jsonObj.getString("id");
        // getInt also accepts a numeric string such as "42".
        this.userId = jsonObj.getInt("userId");

        // Read now but parsed at the end. An absent key has already thrown here.
        String strCollectTime = jsonObj.getString("collectTime");
        String title = jsonObj.getString("title");
        // Only the HTML-filtered title is stored; the raw text is not kept.
        setTitle(HtmlUtils.filterHtml(title));
        this.noteId = jsonObj.getInt("noteId");
        this.categoryId = jsonObj.getString("categoryId");
        this.categoryName = jsonObj.getString("categoryName");
        this.categoryUrl = jsonObj.getString("categoryUrl");

        // author is the one optional key. If it is absent or JSON null, the field keeps its
        // current value, which is null on a new object.
        if (!jsonObj.isNull("author")) {
            this.author = jsonObj.getString("author");
        }

        // Reset first, so an empty collectTime string leaves null rather than a date.
        this.collectTime = null;
        if (!TextUtils.isEmpty(strCollectTime)) {
            this.collectTime = DateUtils.parseDate(strCollectTime);
        }

    }

    /**
     * <p>Constructor for CollectBo.</p>
     */
    public CollectBo() {
    }

    /**
     * <p>Constructor for CollectBo.</p>
     *
     * @param jsonObj a {@link org.json.JSONObject} object.
     * @throws org.json.JSONException if any.
     */
    private CollectBo(JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
    }
}
