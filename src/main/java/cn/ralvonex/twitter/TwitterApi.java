/*
 * Builds the login user's relation lists on the calling thread. The follow list comes from the
 * app's kept relation, and the fan list is gathered page by page from the server.
 */
package cn.ralvonex.twitter;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.model.RelationResult;
import cn.ralvonex.twitter.network.RelationConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系相关的请求
 */
public class TwitterApi {

    /**
     * Fans are requested in pages of this size; a page shorter than this marks the last one.
     */
    private static final int FANS_PAGE_SIZE = 100;

    /**
     * The users the login user follows and the login user's fans; null when either request fails.
     * Runs the requests on the calling thread. The follow list is the app's kept one
     * (RelationUserHelper), which follows and unfollows made in the app update.
     */
    public static RelationResult getRelation(Context context, User loginUser) {
        // No user means no relation to ask for, so the network is never touched.
        if (loginUser == null) {
            return null;
        }
        // Read first, so a missing follow list fails fast before any fan request is made.
        RelationBo relation = RelationUserHelper.updateAndGetUserRelationReference(context, loginUser);
        if (relation == null) {
            return null;
        }
        List<String> fans = new ArrayList<String>();
        int pageNo = 1;
        // Stops on a short page or once the collected count reaches the server's total. For
        // example, with 250 fans the pages bring 100, 100 and 50; the third page is short, so the
        // loop ends with 250 ids after three requests.
        while (true) {
            ClientRecvObject page = RelationConnector.getFans(context, loginUser.getLoginId(), FANS_PAGE_SIZE, pageNo, loginUser);
            // Any failed or unexpected page drops the whole result, so callers never receive a
            // partial fan list.
            if (page == null || !page.isSuccess() || !(page.getClientData() instanceof EntityBoList)) {
                return null;
            }
            EntityBoList list = (EntityBoList) page.getClientData();
            for (Entity entity : list.getEntityList()) {
                // Entries that are not RalvonexUserBo are skipped, so the collected count can stay
                // below the total. In that case the short-page check is what ends the loop.
                if (entity instanceof RalvonexUserBo) {
                    fans.add(String.valueOf(((RalvonexUserBo) entity).getId()));
                }
            }
            if (list.getEntityList().size() < FANS_PAGE_SIZE || fans.size() >= list.getTotal()) {
                break;
            }
            pageNo++;
        }
        return new RelationResult(relation.getFollowList(), fans);
    }
}
