/*
 * Models one subscribable expert that is read from JSON and written back to JSON under the same
 * nine keys. ENTITY_CREATOR goes through the private constructor to parse. The public no-arg
 * constructor leaves every field at its Java default until parse or the setters run. commentNum,
 * flag, topicNum and answerNum have no accessors and travel only through parse and toJson.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅专家的实体对象
 */
public class RespondentSubscribeBo extends Entity implements JsonParsable {
    private static final String TAG = "RespondentSubscribeBo";
    //订阅的专家的评论数
    private int commentNum;
    //订阅的专家的用户Uid
    private int expertId;
    private int flag;
    //订阅的专家的价格
    private double price;
    //专家的提问数量
    private int topicNum;
    //专家的回答数量
    private int answerNum;
    //专家的说明
    private String remark;
    //专家的名字
    private String expertName;
    //专家的头像地址
    private String expertPic;
    //定义类的创建生成器类
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RespondentSubscribeBo(json);
        }
    };

    public int getExpertId() {
        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getExpertPic() {
        return expertPic;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Each key is read with a fallback of 0, 0.0 or an empty string passed in. The keys match the
     * field names, unlike the snake_case keys the notice classes read.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        commentNum = JSONUtil.getInt(json, "commentNum", 0);
        expertId = JSONUtil.getInt(json, "expertId", 0);
        flag = JSONUtil.getInt(json, "flag", 0);
        price = JSONUtil.getDouble(json, "price", 0.0);
        topicNum = JSONUtil.getInt(json, "topicNum", 0);
        answerNum = JSONUtil.getInt(json, "answerNum", 0);
        remark = JSONUtil.getString(json, "remark", "");
        expertName = JSONUtil.getString(json, "expertName", "");
        expertPic = JSONUtil.getString(json, "expertPic", "");
    }

    public void setExpertId(int expertId) {
        this.expertId = expertId;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public void setExpertPic(String expertPic) {
        this.expertPic = expertPic;
    }

    /**
     * Takes an int, which widens into the double field, so this setter cannot store a fractional
     * price such as 9.5 even though parse can.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Writes into the caller's object rather than returning a new one. With org.json, putting a
     * null String removes the key instead of storing JSON null, so a remark set to null through
     * setRemark is left out.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("commentNum", commentNum);
        json.put("expertId", expertId);
        json.put("flag", flag);
        json.put("price", price);
        json.put("topicNum", topicNum);
        json.put("answerNum", answerNum);
        json.put("remark", remark);
        json.put("expertName", expertName);
        json.put("expertPic", expertPic);
    }

    public RespondentSubscribeBo() {

    }

    private RespondentSubscribeBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
