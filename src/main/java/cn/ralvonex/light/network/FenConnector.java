/*
 * Sends the fan-vote requests: vote status, public key, score, power, energy, vote token and the
 * vote itself. Two URL families are used. One is the fen_api_url string resource followed directly
 * by "method=...", so later parameters start with '&'. The other is a fixed reward base plus a
 * "*.do?" path, whose first parameter has no '&'. All calls use TyClientDataUtils HTTPS helpers,
 * and voting uses the variant with a longer connect timeout. A user, when present, supplies the
 * cookie and for most calls the userId parameter.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Fen;
import cn.ralvonex.light.bo.FenPower;
import cn.ralvonex.light.bo.FenVoteEntity;
import cn.ralvonex.light.bo.PubKey;
import cn.ralvonex.network.TyClientDataUtils;

/** 投粉积分API */
public class FenConnector {

    // 投粉服务
    private static final String BASE_URL_TYT = "http://reward.portal.example/reward/";
    // 获得用户信息:积分
    private static final String GET_USER_SCORE = "getUserScore.do?";
    // 获得用户能量
    private static final String GET_USER_POWER = "getUserPower.do?";

    // 获取TYF投票信息
    private static final String GET_FEN_SCORE = "method=tyf.api.getDetailStatus";
    // 为某篇帖子投粉
    private static final String DO_VOTE = "method=tyf.api.vote";
    // 获取加密公钥方法
    private static final String GET_PUB_KEY = "getPubKey.do?";


    // 获得用户的当前能量值
    private static final String GET_USER_ENERTY = "method=tyf.web.getUserCurrentEnergy";
    // 获取投票Token
    private static final String GET_FEN_TOKEN = "method=tyf.api.getVoteToken";

    // 获取投票状态
    public static ClientRecvObject getFenScore(Context context, FenVoteEntity fen) {
        // fen must be non-null, because its vote detail id is read unguarded. The request carries
        // no cookie.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.fen_api_url));
        sb.append(GET_FEN_SCORE);
        sb.append("&voteDetailId=" + fen.getVoteDetailId());
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), null, Fen.ENTITY_CREATOR);
    }

    /**
     * The parameter named userId is a whole User. Only its cookie is used here, and a null User
     * sends none.
     */
    public static ClientRecvObject getPubKey(Context context, User userId) {

        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL_TYT);
        sb.append(GET_PUB_KEY);
        String cookie = null;
        if (userId != null) {
            cookie = userId.getCookie();
        }
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), cookie, PubKey.ENTITY_CREATOR);
    }

    /**
     * <p>获取用户信息</p>
     * <p>参数：userId</p>
     */
    public static ClientRecvObject getUserScore(Context context, User userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL_TYT);
        sb.append(GET_USER_SCORE);
        String cookie = null;
        if (userId != null) {
            // The first parameter has no '&' because the path ends in '?'. With a null User the
            // URL ends at "getUserScore.do?" with no parameters and no cookie.
            sb.append("userId=" + userId.getLoginId());
            cookie = userId.getCookie();
        }
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), cookie, Fen.ENTITY_CREATOR);
    }

    /**
     * <p>获取用户的能量值</p>
     */
    public static ClientRecvObject getUserPower(Context context, User userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL_TYT);
        sb.append(GET_USER_POWER);
        String cookie = null;
        if (userId != null) {
            // Same rule as the score request, but the response is parsed as a FenPower.
            sb.append("userId=" + userId.getLoginId());
            cookie = userId.getCookie();
        }
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), cookie, FenPower.ENTITY_CREATOR);
    }

    /**
     * <p>获取用户当前能量</p>
     * <p>参数：userId</p>
     */
    public static ClientRecvObject getUserEnergy(Context context, User userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.fen_api_url));
        sb.append(GET_USER_ENERTY);
        String cookie = null;
        if (userId != null) {
            // The '&' is needed because the resource URL plus the method name already form the
            // start of the query.
            sb.append("&userId=" + userId.getLoginId());
            cookie = userId.getCookie();
        }
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), cookie, FenPower.ENTITY_CREATOR);
    }

    public static ClientRecvObject getVoteToken(Context context, User userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.fen_api_url));
        sb.append(GET_FEN_TOKEN);
        String cookie = null;
        if (userId != null) {
            // The userId and cookie are added only for a non-null User; the response is parsed as
            // a FenVoteEntity.
            sb.append("&userId=" + userId.getLoginId());
            cookie = userId.getCookie();
        }
        return TyClientDataUtils.getHttpsServerData(context, sb.toString(), cookie, FenVoteEntity.ENTITY_CREATOR);
    }

    /**
     * <p>为某篇帖子投粉</p>
     * <p>merNum：帖子id-粉数，批次大于0时再追加-批次</p>
     */
    public static ClientRecvObject doVote(Context context, String voteId, int
            fenNum, int batch, User userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.fen_api_url));
        sb.append(DO_VOTE);
        String cookie = null;
        if (userId != null) {
            cookie = userId.getCookie();
        }
        // merId is fixed at 1. merNum joins voteId and fenNum with '-' and adds the batch only
        // when it is positive. For example, voteId "123", fenNum 5 and batch 2 give "123-5-2",
        // while batch 0 gives "123-5". voteId is not encoded.
        sb.append("&merId=1");
        StringBuilder numBuilder = new StringBuilder();
        numBuilder.append(voteId).append("-").append(fenNum);
        if (batch > 0) {
            numBuilder.append("-").append(batch);
        }
        sb.append("&merNum=" + numBuilder.toString());
        // ext1 and ext2 repeat fenNum and voteId as separate parameters, in addition to their
        // place in merNum.
        sb.append("&ext1=" + fenNum);
        sb.append("&ext2=" + voteId);
        sb.append("&platform=2");
        sb.append("&type=1");
        // The longer connect-timeout variant is used for the vote, and the response is parsed as a
        // Fen.
        return TyClientDataUtils.getHttpsServerDataLongConnectTimeOut(context, sb
                .toString(), cookie, Fen.ENTITY_CREATOR);
    }

    /**
     * <p>为某篇帖子投粉，附带投票Token</p>
     * <p>merNum：帖子id-粉数，批次大于0时再追加-批次</p>
     */
    public static ClientRecvObject doVote(Context context, String voteId, int
            fenNum, int batch, User userId, String token) {
        // Builds the same request as the other doVote, plus a trailing token parameter appended
        // without encoding. The response is parsed as a FenVoteEntity rather than a Fen.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.fen_api_url));
        sb.append(DO_VOTE);
        String cookie = null;
        if (userId != null) {
            cookie = userId.getCookie();
        }
        sb.append("&merId=1");
        StringBuilder numBuilder = new StringBuilder();
        numBuilder.append(voteId).append("-").append(fenNum);
        if (batch > 0) {
            numBuilder.append("-").append(batch);
        }
        sb.append("&merNum=" + numBuilder.toString());
        sb.append("&ext1=" + fenNum);
        sb.append("&ext2=" + voteId);
        sb.append("&platform=2");
        sb.append("&type=1");
        sb.append("&token=" + token);

        return TyClientDataUtils.getHttpsServerDataLongConnectTimeOut(context, sb
                .toString(), cookie, FenVoteEntity.ENTITY_CREATOR);

    }

}
