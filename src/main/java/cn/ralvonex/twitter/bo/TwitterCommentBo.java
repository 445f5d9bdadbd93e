/*
 * Holds one comment on a microblog post. An instance is either built from server JSON by
 * ENTITY_CREATOR, through the private constructor and parse, or copied field by field from another
 * comment. parse requires most keys, turns the millisecond string time into timeStamp, and turns
 * an embedded tweet with a non-zero id into a TwitterBo through TwitterBo.ENTITY_CREATOR. setTime
 * keeps time and timeStamp in step, but setTimeStamp changes only the Date.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.IUserIdReable;
import cn.ralvonex.bo.JsonCreator;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是微博评论实体信息
 */
public class TwitterCommentBo extends Entity implements IUserIdReable {
    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TwitterCommentBo(json);
        }
    };
    private String id;
    private int userId;
    private String userName;
    private int toUserId;
    private int actId;
    private int actUserId;
    private String toUserName;
    /** 评论的内容 */
    private String word;
    /** 转发的原内容 */
    private String wordOrigin;
    private String time;
    private Date timeStamp;
    private int startype;
    private String stardesc;
    private String starurl;
    /** 评论来源 */
    private String from;
    /**
     * Null unless the JSON carried a tweet with a non-zero id; getTwitter returns the same
     * reference.
     */
    private TwitterBo feedBo;
    /**
     * 是否是加 ★的评论
     */
    private boolean star;
    /**
     * 是否已转换
     */
    private boolean converted;

    /**
     * 构造方法
     */
    public TwitterCommentBo() {
        super();
    }

    /**
     * 构造方法
     * @param bo
     *            TwitterCommentBo
     */
    public TwitterCommentBo(TwitterCommentBo bo) {
        super();
        // Fields are copied one by one, and feedBo is shared by reference. star and converted are
        // not copied, so they start false.
        id = bo.getId();
        userId = bo.getUserId();
        userName = bo.getUserName();
        toUserId = bo.gettoUserId();
        toUserName = bo.getToUserName();
        word = bo.getWord();
        wordOrigin = bo.getWordOrigin();
        time = bo.getTime();
        // timeStamp is always null in a fresh object, so a new Date is made. time must be a
        // decimal millisecond string, or Long.parseLong throws NumberFormatException, which also
        // happens for null.
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(Long.parseLong(time));
        startype = bo.getStartype();
        stardesc = bo.getStardesc();
        starurl = bo.getStarurl();
        from = bo.getFrom();
        feedBo = bo.getFeedBo();
        actId = bo.getActId();
        actUserId = bo.getActUserId();
    }

    /**
     * 构造方法
     * 
     * @param object
     *            JSONObject
     * @throws JSONException
     *             Exception
     */
    private TwitterCommentBo(JSONObject object) throws JSONException {
        this();
        parse(object);
    }

    /**
     * 解析数据
     * 
     * @param object
     *            JSONObject
     * @throws JSONException
     *             JSONException
     */
    private void parse(JSONObject object) throws JSONException {
        // Every key read with a get method here is required and throws JSONException when missing;
        // only tweet, actId and actUserId are optional.
        id = object.getString("id");
        userId = object.getInt("userId");
        userName = object.getString("userName");
        toUserId = object.getInt("toUid");
        toUserName = object.getString("toUname");
        // Only the value 1 gives true; 0, 2 or any other number gives false.
        star = 1 ==  object.getInt("star") ? true : false ;
        word = object.getString("word");
        wordOrigin = object.getString("wordOrigin");
        // time holds epoch milliseconds as text; "1500" sets timeStamp to 1500 ms after the epoch,
        // and non-numeric text throws NumberFormatException.
        time = object.getString("time");
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(Long.parseLong(time));
        startype = object.getInt("startype");
        stardesc = object.getString("stardesc");
        starurl = object.getString("starurl");
        from = object.getString("from");
        // The tweet value is read as text and reparsed. A missing id or an id of 0 leaves feedBo
        // null.
        if (object.has("tweet")) {
            String tweetJson = object.getString("tweet");
            JSONObject sub = new JSONObject(tweetJson);
            if (sub.has("id")) {
                int tweetId = sub.getInt("id");
                if (0 != tweetId) {
                    feedBo = (TwitterBo) TwitterBo.ENTITY_CREATOR.createFromJSONObject(sub);
                }
            }
        }
        if (object.has("actId")) {
            actId = object.getInt("actId");
        }
        if (object.has("actUserId")) {
            actUserId = object.getInt("actUserId");
        }
    }

    public int getActId() {
        return actId;
    }

    public int getActUserId() {
        return actUserId;
    }

    public TwitterBo getFeedBo() {
        return feedBo;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getStardesc() {
        return stardesc;
    }

    public int getStartype() {
        return startype;
    }

    public String getStarurl() {
        return starurl;
    }

    public String getTime() {
        return time;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public TwitterBo getTwitter() {
        return feedBo;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWord() {
        return word;
    }

    public String getWordOrigin() {
        return wordOrigin;
    }

    /**
     * Returns the same field as getToUserId.
     */
    public int gettoUserId() {
        return toUserId;
    }

    public boolean isConverted() {
        return converted;
    }
    public boolean isStar() {
		return star;
	}
    public void setActId(int actId) {
        this.actId = actId;
    }

    public void setActUserId(int actUserId) {
        this.actUserId = actUserId;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public void setFeedBo(TwitterBo feedBo) {
        this.feedBo = feedBo;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setStar(boolean star) {
		this.star = star;
	}
    public void setStardesc(String stardesc) {
        this.stardesc = stardesc;
    }

    public void setStartype(int startype) {
        this.startype = startype;
    }

    public void setStarurl(String starurl) {
        this.starurl = starurl;
    }

    /**
     * Reparses the text into timeStamp and throws NumberFormatException for non-numeric input.
     */
    public void setTime(String time) {
        this.time = time;
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(Long.parseLong(time));
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordOrigin(String wordOrigin) {
        this.wordOrigin = wordOrigin;
    }

}
