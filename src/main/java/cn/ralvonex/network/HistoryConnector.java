/*
 * Calls the server's viewing-history endpoints: it lists pages of history, deletes one entry or
 * all entries, and records a viewed article. Each URL is the configured service URL plus a
 * formatted endpoint path. Each request goes through TyClientDataUtils.getServerData with the
 * user's cookie. Listing and updating pass ENTITY_CREATOR, which parses the reply into a
 * HistoryListBo of HistoryItemBo entries, while deletion passes no creator and only reads the
 * success flag. Updating is sent on a new RxJava thread, and its result is dropped.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.bo.HistoryListBo;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.Utils;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryConnector {

    /**
     * Placeholders take the page size first and the page number second, matching the argument
     * order of getHistoryList.
     */
    private static final String GET_HISTORY_URL = "proxy/viewLogPrx/getList?pageSize=%s&pageNum=%s";
    private static final String DELETE_ALL_HISTORY_URL = "proxy/viewLogPrx/deleteAllViewLog";
    private static final String DELETE_ONE_HISTORY_URL = "proxy/viewLogPrx/deleteViewLog?item=%s&articleId=%s";
    /**
     * author and title are URL-encoded by upDataHistoryInfo before they are formatted in;
     * articleId, item and floor are inserted as they are.
     */
    private static final String UPDATE_HISTORY_URL = "proxy/viewLogPrx/update?author=%s&articleId=%s&item=%s&title=%s&floor=%s";


    /**
     * A null historyItemBo picks the delete-all endpoint; otherwise the entry's item and articleId
     * pick the one row to delete. The result is the success flag of the reply.
     */
    public static boolean delItemHistory(final Context context, User user, final HistoryItemBo historyItemBo) {
        // 未指定条目时删除全部浏览记录
        final String url = (historyItemBo != null) ? ConfigurationFactory.getSetting(context).getServiceUrl() + String.format(DELETE_ONE_HISTORY_URL, historyItemBo.getItem(), historyItemBo.getArticleId()) : ConfigurationFactory.getSetting(context).getServiceUrl() + DELETE_ALL_HISTORY_URL;
        final String cookie = user.getCookie();
        ClientRecvObject rcvObject = TyClientDataUtils.getServerData(context, url, cookie, null);
        return rcvObject.isSuccess();
    }

    /**
     * Example: pageSize 20 and pageNums 2 produce the path getList?pageSize=20&pageNum=2. The
     * reply's entity is built by ENTITY_CREATOR.
     */
    public static ClientRecvObject getHistoryList(final Context context, User user, int pageSize, int pageNums) {
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + String.format(GET_HISTORY_URL, pageSize, pageNums);
        final String cookie = user.getCookie();
        return TyClientDataUtils.getServerData(context, url, cookie, ENTITY_CREATOR);
    }

    /**
     * Does nothing for a null or inactive user. Otherwise it returns at once, and the request runs
     * on a new thread.
     */
    public static void upDataHistoryInfo(final Context context, User user, final HistoryItemBo historyItemBo) {
        if (user != null && user.isActived()) {
            String url = ConfigurationFactory.getSetting(context).getServiceUrl() + String.format(UPDATE_HISTORY_URL, Utils.encodeURL(historyItemBo.getUserName()), historyItemBo.getArticleId(), historyItemBo.getItem(), Utils.encodeURL(historyItemBo.getTitle()), historyItemBo.getFloor());


            // subscribe() is given no observer, so the boolean from map is discarded and the
            // caller never learns the outcome.
            Observable.just(url).subscribeOn(Schedulers.newThread()).map(new Function<String, Object>() {
                @Override
                public Object apply(@NonNull String url) {
                    Log.d("upDataHistoryInfo", "upDataHistoryInfo is call: " + historyItemBo.getTitle() + "bo.getArticleId():" + historyItemBo.getArticleId());
                    ClientRecvObject rcvObject = TyClientDataUtils.getServerData(context, url, user.getCookie(), ENTITY_CREATOR);
                    return rcvObject.isSuccess();
                }
            }).subscribe();


        }
    }


    /**
     * Stateless and shared by the list and update calls; it turns the reply JSON into a
     * HistoryListBo.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {


        @Override
        public Entity createFromJSONObject(JSONObject o) {
            HistoryListBo bo = new HistoryListBo();
            bo.setTotal(o.optInt("count",0));

            JSONArray array = o.optJSONArray("list" );
            List<HistoryItemBo> list = new ArrayList<HistoryItemBo>();
            if (array != null && array.length() != 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    list.add(this.json2HistoryItemBo(array.optJSONObject(i)));
                }
            }
            bo.setList(list);
            return bo;

        }


        // Missing numbers fall back to page_num 1, floor 0 and article_id 0. Missing strings come
        // back empty, as org.json optString returns.
        private HistoryItemBo json2HistoryItemBo(JSONObject obj) {
            HistoryItemBo bo = new HistoryItemBo();
            bo.setItem(obj.optString("item" ));
            bo.setArticleId(obj.optInt("article_id" ));
            bo.setUserName(obj.optString("user_name" ));
            bo.setTitle(obj.optString("title" ));
            bo.setTime(obj.optString("time" ));
            bo.setPage_num(obj.optInt("page_num",1 ));
            bo.setFloor(obj.optInt("floor",0 ));

            // kind is set only when "extend" is present and holds a JSON object; otherwise it
            // stays unset.
            if (obj.has("extend")) {
                JSONObject extend = obj.optJSONObject("extend");
                if (extend != null) {
                    bo.setKind(extend.optString("kind" ));
                }
            }

            return bo;
        }
    };
}
