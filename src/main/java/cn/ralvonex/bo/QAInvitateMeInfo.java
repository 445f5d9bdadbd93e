package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class QAInvitateMeInfo extends Entity implements JsonParsable {
    /**
     * Factory for JSON instances. It always returns a QAInvitateMeInfo.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new QAInvitateMeInfo(json);
        }
    };
    private String createTime;
    private int flag;
    /**
     * price is kept as a double, so fractional values are stored as received.
     */
    private double price;
    private int status;
    private String item;
    private int userId;
    private String expiredTime;
    private String artTitle;
    private int articleId;
    private String invitationId;
    private String userName;
    private int artClick;

    /**
     * The only constructor takes JSON, so every instance starts out parsed.
     */
    public QAInvitateMeInfo(JSONObject json) throws JSONException {
        parse(json);
    }

    public int getArtClick() {
        return artClick;
    }

    /**
     * @return the artTitle
     */
    public String getArtTitle() {
        return artTitle;
    }

    /**
     * @return the articleId
     */
    public int getArticleId() {
        return articleId;
    }

    /**
     * @return the createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @return the expiredTime
     */
    public String getExpiredTime() {
        return expiredTime;
    }

    /**
     * @return the flag
     */
    public int getFlag() {
        return flag;
    }

    /**
     * @return the invitationId
     */
    public String getInvitationId() {
        return invitationId;
    }

    /**
     * @return the item
     */
    public String getItem() {
        return item;
    }

    /**
     * @return the price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Public through JsonParsable. Calling it again overwrites every field from the new object.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        // Unlike the other bos here, a missing text key becomes null rather than an empty string,
        // so callers must check these getters for null. Missing numbers, including price, become
        // 0.
        createTime = json.optString("createTime", null);
        flag = json.optInt("flag", 0);
        price = json.optDouble("price", 0);
        status = json.optInt("status", 0);
        item = json.optString("item", null);
        userId = json.optInt("userId", 0);
        expiredTime = json.optString("expiredTime", null);
        artTitle = json.optString("artTitle", null);
        articleId = json.optInt("articleId", 0);
        invitationId = json.optString("invitationId", null);
        userName = json.optString("userName", null);
        artClick = json.optInt("artClick", 0);

    }

    public void setArtClick(int artClick) {
        this.artClick = artClick;
    }

    /**
     * @param artTitle the artTitle to set
     */
    public void setArtTitle(String artTitle) {
        this.artTitle = artTitle;
    }

    /**
     * @param articleId the articleId to set
     */
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * @param expiredTime the expiredTime to set
     */
    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * @param invitationId the invitationId to set
     */
    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    /**
     * @param item the item to set
     */
    public void setItem(String item) {
        this.item = item;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
    }

}
