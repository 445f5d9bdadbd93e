/*
 * Parses one page of article replies, such as replies received, replies to an article or a user's
 * own replies, into a list of MicrobbsReplyContent. Two paging ids are read alongside the list.
 * The caller sends them back to fetch the next page. Each row goes through
 * MicrobbsReplyContent.ENTITY_CREATOR, so every row gets the same content cleanup as a single
 * reply.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 用户被回复时间倒序列表 微博回复列表 微博我的回复列表 */
public final class MicrobbsReplyOrderList extends Entity {

    /**
     * Fixed serial version so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MicrobbsReplyOrderList(jsonObject);
        }
    };

    // 下次取所有微博或分类微博的翻页id
    private int nextArticleId;

    // 下次取分类微博剔除置顶微博的翻页id
    private int nextResponseId;

    // 列表
    private List<Entity> list;

    public List<Entity> getList() {
        return list;
    }

    public int getNextArticleId() {
        return nextArticleId;
    }

    public int getNextResponseId() {
        return nextResponseId;
    }

    public void setList(final List<Entity> list) {
        this.list = list;
    }

    public void setNextArticleId(final int nextArticleId) {
        this.nextArticleId = nextArticleId;
    }

    public void setNextResponseId(final int nextResponseId) {
        this.nextResponseId = nextResponseId;
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        this.nextArticleId = JSONUtil.getInt(json, "nextArticleId", 0);
        this.nextResponseId = JSONUtil.getInt(json, "nextResponseId", 0);
        // An absent or null "rows" leaves list null. A present but empty array gives an empty
        // list, so callers can tell the two cases apart.
        if (json.has("rows") && !json.isNull("rows")) {
            this.list = new ArrayList<Entity>();
            final JSONArray jsonArray = json.getJSONArray("rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = jsonArray.getJSONObject(i);
                // The cast holds because this creator returns only MicrobbsReplyContent; a
                // malformed row throws JSONException and aborts the whole page.
                final MicrobbsReplyContent entity = (MicrobbsReplyContent) MicrobbsReplyContent.ENTITY_CREATOR.createFromJSONObject(object);
                list.add(entity);
            }
        } else {
            this.list = null;
        }
    }

    public MicrobbsReplyOrderList() {
        super();
    }

    private MicrobbsReplyOrderList(final JSONObject json) throws JSONException {
        parse(json);
    }
}
