package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类CmsPictureBo.java的实现描述：CMS图片对象
 */
public final class CmsPictureBo extends Entity  {

    /**
     * 版本ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 跳转正文部分
     */
    public static final String TYPE_BBS = "bbs";
    /**
     * 跳转3g
     */
    public static final String TYPE_3G = "3g";
    /**
     * 跳转广告
     */
    public static final String TYPE_AD = "ad";
    /**
     * 其它
     */
    public static final String TYPE_OTHER = "other";

    /**
     * <p>Getter for the field <code>ENTITY_CREATOR</code>.</p>
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			// The only route to the JSON constructor, which is private.
			return new CmsPictureBo(json);
		}
    	
    };
    
    /**
     * 作者Id
     */
    private int authorId;

    /**
     * 作者名
     */
    private String author;

    /**
     * 内容
     */
    private String content;

    /**
     * 图片URL
     */
    private String pic;

    /**
     * 日志Id
     */
    private String noteId;

    /**
     * 栏目Id
     */
    private String categoryId;

    /**
     * 栏目名
     */
    private String categoryName;

    /**
     * 标题
     */
    private String title;

    /**
     * 链接地址
     */
    private String url;

    /**
     * 应用Id
     * 
     *<ul>
     *<li>bbs:正文论坛id为bbs等版块名</li>
     *<li>3g:3g通用解析</li>
     *<li>ad:广告代码</li>
     *<li>other:其他</li>
     *</ul>
     *
     */
    private String appId;

    /**
     * 创建时间
     */
    private String time;

	/**
	 * 阅读数
	 */
	private long clickCount;
    
    /**
     * 解析json数据
     * 
     * @param jsonObj json数据
     * @throws JSONException 异常
     */
    private void parse(JSONObject jsonObj) throws JSONException {

        // Each read passes its own fallback value. A parsed object therefore has 0 for authorId
        // and clickCount and "" for the text fields, never null, except for time.
        authorId = JSONUtil.getInt(jsonObj, "authorId", 0);
        author = JSONUtil.getString(jsonObj, "author", "");
        content = JSONUtil.getString(jsonObj, "content", "");
        pic = JSONUtil.getString(jsonObj, "pic", "");
        noteId = JSONUtil.getString(jsonObj, "noteId", "");
        categoryId = JSONUtil.getString(jsonObj, "categoryId", "");
        title = JSONUtil.getString(jsonObj, "title", "");
        url = JSONUtil.getString(jsonObj, "url", "");
        appId = JSONUtil.getString(jsonObj, "appId", "");
        // time alone falls back to null, not "", so callers of getTime must handle null even after
        // parsing.
        time = JSONUtil.getString(jsonObj, "time", null);
		clickCount = JSONUtil.getLong(jsonObj, "clickCount", 0L);
        categoryName = JSONUtil.getString(jsonObj, "categoryName", "");
    }

    /**
     * 默认的构造函数
     */
    public CmsPictureBo() {
    }

	/**
	 * 构造函数
	 * 
	 * @param jsonObj json数据
	 * @throws JSONException 异常
	 */
	private CmsPictureBo(JSONObject jsonObj) throws JSONException {
        // Reached only through ENTITY_CREATOR. A JSONException from parse propagates and no object
        // is returned.
        parse(jsonObj);
	}
	
    /**
     * 设置应用Id
     * 
     * @param appId
     *            应用Id
     */
    public void setAppId(String appId) {
        // Nothing here checks the value against the TYPE_ constants.
        this.appId = appId;
    }

    /**
     * 获取应用Id
     * 
     * @return 应用Id
     */
    public String getAppId() {
        // On an object built with the no-argument constructor, this and the other text getters
        // return null, unlike after parsing.
        return appId;
    }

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
     * 设置作者Id
     * 
     * @param authorId
     *            作者Id
     */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    /**
     * 获取作者Id
     * 
     * @return 作者Id
     */
    public int getAuthorId() {
        return authorId;
    }

    /**
     * 设置栏目Id
     * 
     * @param categoryId
     *            栏目Id
     */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * 获取栏目Id
	 * 
	 * @return 栏目Id
	 */
	public String getCategoryId() {
		return categoryId;
	}
	
	/**
	 * 设置栏目名
	 * 
	 * @param categoryName 栏目名
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * 获取栏目名
	 * 
	 * @return 栏目名
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * 设置点击数
	 * 
	 * @param clickCount 点击数
	 */
	public void setClickCount(long clickCount) {
		this.clickCount = clickCount;
	}

	/**
	 * 获取点击数
	 * 
	 * @return 点击数
	 */
	public long getClickCount() {
		return clickCount;
	}
	
    /**
     * 设置内容
     * 
     * @param content
     *            内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取内容
     * 
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置日志Id
     * 
     * @param noteId
     *            日志Id
     */
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    /**
     * 获取日志Id
     * 
     * @return 获取日志Id
     */
    public String getNoteId() {
        return noteId;
    }

    /**
     * 设置图片URL
     * 
     * @param pic
     *            图片URL
     */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * 获取图片URL
     * 
     * @return 图片URL
     */
    public String getPic() {
        return pic;
    }

    /**
     * 设置时间
     * 
     * @param time
     *            时间
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获取时间
     * 
     * @return 时间
     */
    public String getTime() {
        return time;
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
     * 设置链接地址
     * 
     * @param url
     *            链接地址
     *            
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取链接地址
     * 
     * @return 链接地址
     */
    public String getUrl() {
        return url;
    }

}
