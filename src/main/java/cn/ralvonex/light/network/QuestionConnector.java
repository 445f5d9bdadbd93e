/*
 * Builds GET request URLs for the question-and-answer features and hands each one to
 * TyClientDataUtils, along with the entity creator that parses the reply. The features covered are
 * responder lists and details, question and responder tag lists, responder invitations and their
 * payment, a carousel, and task participant lists. Every method starts from the service base URL
 * that ConfigurationFactory gives for the context, appends a path constant, then appends its query
 * parameters. Methods that take a User read its login id or cookie, so that user must not be null;
 * methods taking only a context or plain ids pass no cookie. No state is kept between calls, so
 * the methods may be called in any order.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RecommendQA;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.JoinRewardListBo;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.bo.RespondentSubscribeBo;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.ResponderInfo;
import cn.ralvonex.network.TyClientDataUtils;

/**
 * 问答、请答相关网络请求数据处理类
 */
public class QuestionConnector {

    /**
     * Path constants that take parameters end with "?", so each method appends its first parameter
     * with no leading "&"; a constant without the "?" would run the path into the first parameter
     * name.
     */
    private static final String GET_RESPONDER_LIST = "proxy/forumArticlePrx/getExpertList?";
    private static final String GET_RESPONDER = "proxy/forumArticlePrx/getExpertInfo?";
    private static final String INVITE_RESPONDER = "proxy/forumArticlePrx/checkInvitationImpl?";
    // 确认支付接口，可附带支付密码。
    private static final String INVITE_RESPONDER_PAID = "proxy/forumArticlePrx/confirmPayImpl?";
    /**
     * The whole query is fixed inside this constant, so getCarouselFigure appends nothing after it
     * and the caller cannot change paging.
     */
    private static final String RESPONDENT_CAROUSELFIGURE = "cms/getDataBySize?sectionIds=29421&pageNo=1&pageSize=5";
    /**
     * No "?" and no parameters: getQuestionTypeList requests this bare path.
     */
    private static final String GET_QUESTION_TYPE = "proxy/forumArticlePrx/getWendaTagList";
    private static final String GET_REWARD_JOIN_LIST = "forumStand/taskJoinList?";
    private static final String GET_RESPONDER_TYPE_LIST = "forumStand/getWendaTagList?";

    private static final String GET_FOLLOWED_RESPONDER_LIST = "proxy/forumArticlePrx/getFollowUserList?";

    /**
     * @param context 上下文
     * @return 轮播图数据列表
     * @Title: getCarouselFigure
     * @Description: 获取轮播图数据列表
     */
    public static ClientRecvObject getCarouselFigure(Context context) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(RESPONDENT_CAROUSELFIGURE);
        // No cookie is sent; the reply is parsed with the RecommendQA creator through
        // getEntityList.
        return TyClientDataUtils.getEntityList(context, builder.toString(), null, RecommendQA.ENTITY_CREATOR);
    }

    public static ClientRecvObject getFollowedResponderList(final Context context, final User user, int tagId, int articleId, String pageTag, int page) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_FOLLOWED_RESPONDER_LIST);
        // pageTag goes out as the item parameter. For login id 7, tagId 3, articleId 0, pageTag
        // "a" and page 2, the query is userId=7&tagId=3&articleId=0&item=a&page=2, with no size
        // parameter.
        builder.append("userId=" + user.getLoginId()).append("&tagId=" + tagId).append("&articleId=" + articleId).append("&item=" + pageTag).append("&page=" + page);
        // Unlike getResponderList, this call sends the user's cookie and parses replies as
        // Responder.
        return TyClientDataUtils.getEntityList(context, builder.toString(), user.getCookie(), Responder.ENTITY_CREATOR);
    }

    /**
     * @param context
     * @return ClientRecvObject
     * @Title: getQuestionTypeList
     * @Description:从服务器获取问题的类型
     */
    public static ClientRecvObject getQuestionTypeList(Context context) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_QUESTION_TYPE);
        return TyClientDataUtils.getEntityList(context, builder.toString(), QuestionType.ENTITY_CREATOR);
    }

    /**
     * @param context
     * @param userId
     * @param tagId    答客分类类型
     * @param pageNo   当前页面
     * @param pageSize
     * @param articleId
     * @param item
     * @return ClientRecvObject
     * @Title: getRespondentList
     * @Description: 根据不同的答客分类类型获取答客列表
     */
    public static ClientRecvObject getRespondentList(Context context, int userId, int tagId, int pageNo, int pageSize, int articleId, String item) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_RESPONDER_LIST);
        // Same endpoint as getResponderList, but here the caller chooses the page size. The reply
        // is parsed as RespondentSubscribeBo rather than Responder.
        builder.append("userId=" + userId).append("&tagId=" + tagId).append("&page=" + pageNo).append("&size=" + pageSize).append("&articleId=" + articleId).append("&item=" + item);
        return TyClientDataUtils.getEntityList(context, builder.toString(), RespondentSubscribeBo.ENTITY_CREATOR);
    }

    /**
     * @param context
     * @param expertId
     * @param user
     * @return ClientRecvObject
     * @Title: getResponder
     * @Description: 得到对应Id的答客的详细页面信息。
     */
    public static ClientRecvObject getResponder(final Context context, int expertId, final User user) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_RESPONDER);
        builder.append("expertId=" + expertId);
        // Only expertId goes into the query. The user supplies just its cookie, and this uses
        // getServerData with ResponderInfo where the list methods use getEntityList.
        return TyClientDataUtils.getServerData(context, builder.toString(), user.getCookie(), ResponderInfo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getResponderList(final Context context, int userId, int tagId, int articleId, String pageTag, int page) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_RESPONDER_LIST);
        // Page size is fixed at 20 here. For page 2 the query ends with &page=2&size=20.
        builder.append("userId=" + userId).append("&tagId=" + tagId).append("&articleId=" + articleId).append("&item=" + pageTag).append("&page=" + page).append("&size=" + 20);
        return TyClientDataUtils.getEntityList(context, builder.toString(), Responder.ENTITY_CREATOR);
    }

    /**
     * This overload takes a bare user id and sends no cookie. The overload taking a User reaches
     * the same endpoint with that user's login id and cookie.
     */
    public static ClientRecvObject getResponderTypeList(final Context context, final int userId) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_RESPONDER_TYPE_LIST);
        builder.append("userId=" + userId);
        return TyClientDataUtils.getEntityList(context, builder.toString(), QuestionType.ENTITY_CREATOR);
    }

    // 期望得到是否成功的返回类。
    public static ClientRecvObject inviteResponder(final Context context, final User user, int articleId, String tag, Responder responder) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(INVITE_RESPONDER);
        builder.append("userId=" + user.getLoginId());
        builder.append("&expertId=" + responder.getId());
        // The price sent comes from the responder's invite fee, not from a caller argument, so the
        // responder object must carry the current fee.
        builder.append("&price=" + responder.getInviteFee());
        builder.append("&articleId=" + articleId);
        builder.append("&item=" + tag);
        return TyClientDataUtils.getServerData(context, builder.toString(), user.getCookie(), InviteResultBo.ENTITY_CREATOR);
    }

    /**
     * Sends the same parameters as inviteResponder to the confirm-payment endpoint, plus an
     * optional password.
     */
    public static ClientRecvObject inviteResponderPay(final Context context, final User user, int articleId, String tag, String tyPsw, Responder responder) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(INVITE_RESPONDER_PAID);
        builder.append("userId=" + user.getLoginId());
        builder.append("&expertId=" + responder.getId());
        builder.append("&price=" + responder.getInviteFee());
        builder.append("&articleId=" + articleId);
        builder.append("&item=" + tag);
        // The tybPwd parameter is added only when tyPsw is neither null nor empty; otherwise the
        // request carries no password parameter at all.
        if (!TextUtils.isEmpty(tyPsw)) {
            // Uri.encode percent-encodes the password, so characters such as & or = cannot end its
            // value or start a new parameter.
            builder.append("&tybPwd=" + Uri.encode(tyPsw));
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), user.getCookie(), InviteResultBo.ENTITY_CREATOR);
    }

    /**
     * 获取任务参与列表
     *
     * @param context  context
     * @param id       任务id
     * @param pageNo   pageNo
     * @param pageSize pageSize
     * @return ClientRecvObject
     */
    public static ClientRecvObject getRewardJoinList(Context context, String id, int pageNo, int pageSize) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_REWARD_JOIN_LIST);
        // id is a String and is appended unchanged as taskId.
        builder.append("taskId=" + id);
        builder.append("&pageNo=" + pageNo).append("&pageSize=" + pageSize);
        // No cookie is sent; the reply is parsed with the JoinRewardListBo creator through
        // getServerData.
        return TyClientDataUtils.getServerData(context, builder.toString(), JoinRewardListBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getResponderTypeList(final Context context, final User user) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(GET_RESPONDER_TYPE_LIST);
        builder.append("userId=" + user.getLoginId());
        // Same endpoint as the int overload; the login id replaces the bare user id and the user's
        // cookie is sent.
        return TyClientDataUtils.getEntityList(context, builder.toString(), user.getCookie(), QuestionType.ENTITY_CREATOR);
    }
}
