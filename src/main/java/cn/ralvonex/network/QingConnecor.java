/*
 * Builds request URLs for forum navigation, module lists, mobile invites and slide pictures by
 * appending an endpoint path and query parameters to the configured service base URL. Most methods
 * hand that URL, an optional cookie and one of the static JsonCreator parsers to
 * TyClientDataUtils.getServerData. The four parsers turn the response's "list", "sublist" and
 * "children" arrays into ForumSection objects, either flat or as trees, and number them with
 * orderNo and groupOrderNo. getLeftAreaForumById reshapes the tree that getLeftNavById returns.
 * The slide-picture methods only build and return URL strings, which getNotePicSlide can then
 * fetch.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.NoteSlidePictureList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserMobileInviteBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.ForumModuleUtils;
import cn.ralvonex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯轻论坛连接类
 * 
 */
public class QingConnecor {

    /**
     * Endpoint paths are appended directly after the service base URL. Paths ending in "?" take
     * their first parameter straight after, while FORUM_RECOMMEND has its "?" added by
     * getRecommendModuleOrService.
     */
    private static final String FORUM_GET_NEW_NAV_LIST = "forumStand/getAppNavListByType?";
    private static final String FORUM_RECOMMEND = "forumRelation/getRecommendBlock";
    private static final String FORUM_GET_LEFT_NAV_BY_ID = "forumRelation/leftNavById?";
    private static final String FORUM_GETPICSLIDE = "proxy/qing/bbsPicSlide?";
    private static final String FORUM_GETLEFTNAVBYTOPLEVEL = "proxy/qing/getLeftNavByTopLevel?";
    private static final String FORUM_GETLEFTTRAVELNAVBYTOPLEVEL = "proxy/qing/getLeftTravelNavByTopLevel?";
    private static final String FORUM_GET_NAVLIST = "forumStand/getAppNavList?";
    /**
     * Left-navigation id that getLeftAreaForumById passes to getLeftNavById.
     */
    private static final int AREA_FORUM_ID = 62;
    private static final String INVITE_USER_BY_MOBILE = "proxy/group/inviteMobileInvite?";
    private static final String QUERY_USER_MOBILE_INVITE = "proxy/group/selectMobileInvite?";
    private static final String HANDLE_USER_MOBILE_INVITE = "proxy/group/updateMobileInvite?";

    /*
     * 获取模块信息（从老接口中获取数据，初始化时使用获取子模块信息）
     */
    private final static JsonCreator<List<Entity>> MODULENTITY_CREATOR = new JsonCreator<List<Entity>>() {

        // Reads only the first element of "list" and flattens that element's "sublist" into
        // ForumSections numbered 0, 1, 2 and so on. Any later groups are ignored. A missing or
        // null "list", or "sublist", gives an empty list rather than an error.
        @Override
        public List<Entity> createFromJSONObject(JSONObject jsonObject) throws JSONException {
            List<Entity> list = new ArrayList<Entity>();
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject itemObject = jsonArray.getJSONObject(0);
                    // index always equals i here, because every sublist entry is added.
                    int index = 0;
                    if (itemObject.has("sublist") && !itemObject.isNull("sublist")) {
                        JSONArray array = itemObject.getJSONArray("sublist");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ForumSection section = new ForumSection(object);
                                section.setOrderNo(index);
                                list.add(section);
                                index++;
                            }
                        }
                    }
                }
            }
            return list;
        }
    };

    /*
     * 推送/服务模块
     */
    private final static JsonCreator<List<Entity>> CHANNEL_MODEL_ENTITY_CREATOR = new JsonCreator<List<Entity>>() {

        // Flattens the sublists of every group in "list" into one list. orderNo counts across all
        // groups, and groupOrderNo is the group's position. Example: [{type:A, sublist:[x,y]},
        // {type:B, sublist:[z]}] gives x(order 0, group 0, channel A), y(1, 0, A), z(2, 1, B).
        @Override
        public List<Entity> createFromJSONObject(JSONObject jsonObject) throws JSONException {
            List<Entity> list = new ArrayList<Entity>();
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                int index = 0;
                int groupIndex = 0;
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when "type" is absent, so a single group
                        // without a type aborts the whole parse.
                        String groupName = itemObject.getString("type");
                        if (itemObject.has("sublist") && !itemObject.isNull("sublist")) {
                            JSONArray array = itemObject.getJSONArray("sublist");
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    ForumSection section = new ForumSection(object);
                                    section.setChannelName(groupName);
                                    section.setOrderNo(index);
                                    section.setGroupOrderNo(groupIndex);
                                    list.add(section);
                                    index++;
                                }
                            }
                        }
                        // Advanced for every group, including groups without a sublist, so
                        // groupOrderNo keeps the group's position in "list" and can skip numbers.
                        groupIndex++;
                    }
                }
            }
            return list;
        }
    };

    /**
     * 新的模块列表
     */
    private final static JsonCreator<List<Entity>> NEW_CHANNEL_MODULENTITY_CREATOR = new JsonCreator<List<Entity>>() {

        // Returns one header ForumSection per group, whose name and channel name are the group's
        // "type" and whose children are that group's sections. orderNo still runs across all
        // groups. Example: the input [{type:A, sublist:[x,y]}, {type:B, sublist:[z]}] gives header
        // A with x(0), y(1), and header B with z(2, group 1).
        @Override
        public List<Entity> createFromJSONObject(JSONObject jsonObject) throws JSONException {
            List<Entity> list = new ArrayList<Entity>();
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                int index = 0;
                int groupIndex = 0;
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        String groupName = itemObject.getString("type");
                        if (itemObject.has("sublist") && !itemObject.isNull("sublist")) {
                            JSONArray array = itemObject.getJSONArray("sublist");
                            if (array != null) {
                                // A header is added whenever "sublist" is present and not null, so
                                // an empty sublist still yields a header with an empty children
                                // list.
                                ForumSection channelSection = new ForumSection();
                                // "type" was already read with getString, so optString returns the
                                // same value here.
                                channelSection.setChannelName(itemObject.optString("type"));
                                channelSection.setName(itemObject.optString("type"));
                                list.add(channelSection);

                                List<Entity> children = new ArrayList<Entity>();
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    ForumSection section = new ForumSection(object);
                                    section.setChannelName(groupName);
                                    section.setOrderNo(index);
                                    section.setGroupOrderNo(groupIndex);
                                    children.add(section);
                                    index++;
                                }
                                channelSection.setChildren(children);
                            }
                        }
                        groupIndex++;
                    }
                }
            }
            return list;
        }
    };

    /**
     * 获取所有版块
     */
    private static final JsonCreator<List<Entity>> LEFT_NAV_BY_ID_CREATOR = new JsonCreator<List<Entity>>() {

        // Builds a tree up to three levels deep from nested "children" arrays. At each level,
        // orderNo is the index among siblings, groupOrderNo is the parent's index, and channelName
        // is the parent's name. Top-level sections get only orderNo.
        @Override
        public List<Entity> createFromJSONObject(JSONObject jsonObject) throws JSONException {
            List<Entity> list = new ArrayList<Entity>();
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        ForumSection channelSection = new ForumSection(itemObject);
                        channelSection.setOrderNo(i);
                        list.add(channelSection);

                        // 获取二级和三级版块

                        if (itemObject.has("children") && !itemObject.isNull("children")) {
                            JSONArray childArray = itemObject.getJSONArray("children");
                            if (childArray != null && childArray.length() > 0) {
                                List<Entity> children = new ArrayList<Entity>();
                                channelSection.setChildren(children);

                                for (int j = 0; j < childArray.length(); j++) {
                                    JSONObject childObject = childArray.getJSONObject(j);
                                    ForumSection childSection = new ForumSection(childObject);
                                    // The parent's name comes from its ForumSection(JSONObject)
                                    // construction, so a child is tagged with whatever name that
                                    // constructor read.
                                    childSection.setChannelName(channelSection.getName());
                                    children.add(childSection);
                                    childSection.setOrderNo(j);
                                    childSection.setGroupOrderNo(i);

                                    if (childObject.has("children") && !childObject.isNull("children")) {
                                        JSONArray grandchildArray = childObject.getJSONArray("children");
                                        if (grandchildArray != null && grandchildArray.length() > 0) {
                                            List<Entity> grandchildren = new ArrayList<Entity>();
                                            childSection.setChildren(grandchildren);

                                            for (int k = 0; k < grandchildArray.length(); k++) {
                                                JSONObject grandchildObject = grandchildArray.getJSONObject(k);
                                                ForumSection grandchildSection = new ForumSection(grandchildObject);
                                                grandchildSection.setChannelName(childSection.getName());
                                                grandchildren.add(grandchildSection);
                                                grandchildSection.setOrderNo(k);
                                                grandchildSection.setGroupOrderNo(j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return list;
        }
    };

    /**
     * 获取推荐社区
     * 
     * @param context 程序环境
     * @return Object
     */
    public static ClientRecvObject getRecommendModule(Context context) {
        // Type 0 requests ordinary recommended modules.
        return getRecommendModuleOrService(context, 0);
    }

    /**
     * 获取服务社区
     * 
     * @param context 程序环境
     * @return Object
     */
    public static ClientRecvObject getServiceModule(Context context) {
        // Type 1 requests service modules.
        return getRecommendModuleOrService(context, 1);
    }

    /**
     * 获取推送或是服务社区
     * 
     * @param context 上下文
     * @param type 0----普通模块 1--服务模块
     * @return
     */
    public static ClientRecvObject getRecommendModuleOrService(Context context, int type) {
        // Example: type 1 gives base + "forumRelation/getRecommendBlock?type=1". The request is
        // sent with a null cookie and parsed flat by CHANNEL_MODEL_ENTITY_CREATOR.
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_RECOMMEND);
        url.append("?");
        url.append("type=").append(type);
        return TyClientDataUtils.getServerData(context, url.toString(), null,
                CHANNEL_MODEL_ENTITY_CREATOR);
    }

    /**
     * 获取帖子的图片列表
     * 
     * @param noteSlidePictureUrl 访问图片服务的地址
     * @param context
     * @return Object
     */
    public static ClientRecvObject getNotePicSlide(Context context, String noteSlidePictureUrl) {
        // The URL is used as given, with no base URL prepended. It is expected to be a full URL
        // such as one returned by getSlidePictureURL.
        return TyClientDataUtils.getServerData(context, noteSlidePictureUrl,
                NoteSlidePictureList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getCityChannelList(Context context) {
        // Shorthand for the "city" module type.
        return getChannelModuleSingleList(context, "city");
    }

    /**
     * 获取模块列表(只有子模块列表)
     * 
     * @param context 程序环境
     * @param type 模块类型 见ModuleType
     * @return Object
     */
    public static ClientRecvObject getChannelModuleSingleList(Context context, String type) {
        StringBuilder url = new StringBuilder();
        // An unknown type maps to null and returns null without any request, so callers must
        // handle a null result as well as a failed one.
        String name = ForumModuleUtils.getForumModuleTypeName(type);
        if (name == null) {
            return null;
        }
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GETLEFTNAVBYTOPLEVEL);
        // The type name is URL-encoded before it is placed in the query.
        url.append("topLevel=").append(Utils.encodeURL(name));
        // MODULENTITY_CREATOR keeps only the first group's sublist.
        return TyClientDataUtils
                .getServerData(context, url.toString(), MODULENTITY_CREATOR);
    }

    /**
     * 获取模块列表
     * 
     * @param context 程序环境
     * @param type 模块类型 见ModuleType
     * @return Object
     */
    public static ClientRecvObject getChannelModuleList(Context context, String type) {
        // The URL is the same as in getChannelModuleSingleList, but the response is parsed with
        // CHANNEL_MODEL_ENTITY_CREATOR. Every group is therefore kept and tagged with its channel
        // name.
        StringBuilder url = new StringBuilder();
        String name = ForumModuleUtils.getForumModuleTypeName(type);
        if (name == null) {
            return null;
        }
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GETLEFTNAVBYTOPLEVEL);
        url.append("topLevel=").append(Utils.encodeURL(name));
        return TyClientDataUtils.getServerData(context, url.toString(),
                CHANNEL_MODEL_ENTITY_CREATOR);
    }

    /**
     * 获取同城帖子列表中的二级三级模块列表
     * 
     * @param context 上下文
     * @param user 用户信息
     * @return
     */
    public static ClientRecvObject getLeftAreaForumById(Context context, User user) {
        // Replaces each top-level section's children with the children of its first child, and
        // retags those entries with the top section's name and index. Example: top T at index 0
        // has children [S1, S2], and S1 has [g1, g2]. T's children become [g1, g2], with channel
        // name T and groupOrderNo 0, and S2 is dropped. If S1 has no children, T's children are
        // set to S1's unset children list.
        ClientRecvObject result = QingConnecor.getLeftNavById(context, user, AREA_FORUM_ID);
        if (result != null && result.isSuccess()) {
            // The unchecked cast depends on LEFT_NAV_BY_ID_CREATOR having produced a List<Entity>.
            List<Entity> children = (List<Entity>) result.getClientData();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    Entity entity = children.get(i);
                    if (entity instanceof ForumSection) {
                        ForumSection forumSection = (ForumSection) entity;
                        List<Entity> secChildren = forumSection.getChildren();
                        if (secChildren != null && secChildren.size() > 0) {
                            Entity thirdEntity = secChildren.get(0);
                            if (thirdEntity instanceof ForumSection) {
                                ForumSection firstItem = (ForumSection) thirdEntity;
                                List<Entity> thirdChildren = firstItem.getChildren();
                                if (thirdChildren != null && thirdChildren.size() > 0) {
                                    for (Entity childEntity : thirdChildren) {
                                        if (childEntity instanceof ForumSection) {
                                            ForumSection child = (ForumSection) childEntity;
                                            child.setChannelName(forumSection.getName());
                                            child.setGroupOrderNo(i);
                                        }
                                    }
                                }
                                forumSection.setChildren(thirdChildren);
                            }
                        }
                    }
                }
            }
            // The sections were changed in place, so the same list is stored back.
            result.setClientData(children);
        }
        // A null or unsuccessful result is returned unchanged.
        return result;
    }

    /**
     * 获取所有的版块
     * 
     * @param context 程序环境
     * @param user
     * @param id 左侧导航ID
     * @return Object
     */
    public static ClientRecvObject getLeftNavById(Context context, User user, int id) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GET_LEFT_NAV_BY_ID);
        url.append("leftNavId=").append(id);
        // A null user sends the request without a cookie.
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
                LEFT_NAV_BY_ID_CREATOR);
    }

    /**
     * 获取旅游版块列表
     * 
     * @param context 程序环境
     * @return Object
     */
    public static ClientRecvObject getLeftTravelNavByTopLevel(Context context) {
        // No parameters are added, so the URL ends with the path's trailing "?".
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GETLEFTTRAVELNAVBYTOPLEVEL);
        return TyClientDataUtils.getServerData(context, url.toString(),
                CHANNEL_MODEL_ENTITY_CREATOR);
    }

    /**
     * 获取导航模块列表，所有分组的子模块合为一个列表
     *
     * @param context 程序环境
     * @param typeId 导航类型
     * @param categoryId 版块Id，0为全部
     * @return Object
     */
    public static ClientRecvObject getNavList(Context context, String typeId, String categoryId) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GET_NAVLIST);
        // typeId and categoryId are appended without encoding. A categoryId of 0 asks for all
        // sections.
        url.append("typeId=").append(typeId);
        url.append("&categoryId=").append(categoryId);
        return TyClientDataUtils.getServerData(context, url.toString(), CHANNEL_MODEL_ENTITY_CREATOR);
    }

    /**
     * 获取新的模块列表
     * 
     * @param context
     * @return
     */
    public static ClientRecvObject getNewChannelModuleList(Context context) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GET_NEW_NAV_LIST);
        // The type is fixed at 1. The response is parsed into group headers with child sections by
        // NEW_CHANNEL_MODULENTITY_CREATOR.
        url.append("type=1");
        return TyClientDataUtils.getServerData(context, url.toString(),
                NEW_CHANNEL_MODULENTITY_CREATOR);
    }

    /**
     * Sends the invite with content as the itemId parameter. user must be non-null because its
     * cookie is read directly. No parser is passed.
     */
    public static ClientRecvObject inviteUserByMobile(Context context, String mobile, String content, User user) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(INVITE_USER_BY_MOBILE);
        url.append("mobile=").append(mobile);
        url.append("&itemId=").append(content);
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), null);
    }

    /**
     * Looks up invites for the mobile number with the user's cookie, so user must be non-null. The
     * response is parsed by UserMobileInviteBo.ENTITY_CREATOR.
     */
    public static ClientRecvObject queryUserMobileInvite(Context context, String mobile, User user) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(QUERY_USER_MOBILE_INVITE);
        url.append("mobile=").append(mobile);
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(),
                UserMobileInviteBo.ENTITY_CREATOR);
    }

    /**
     * Sends the new state, with subState as itemId, under the user's cookie. user must be
     * non-null, and no parser is passed.
     */
    public static ClientRecvObject handleUserMobileInvite(Context context, String mobile, int state, String subState,
            User user) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(HANDLE_USER_MOBILE_INVITE);
        url.append("mobile=").append(mobile);
        url.append("&state=").append(state);
        url.append("&itemId=").append(subState);
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), null);
    }

    /**
     * 轻论坛图片轮播
     */
    public static String getSlidePictureURL(Context context, String categoryId, int articleId,
            int userId, boolean isAuthor, int pageSize) {
        // userId is added only when it is positive, and isAuthor only when true. pageSize is
        // always added. Example: categoryId "c", articleId 5, userId 0, isAuthor true and pageSize
        // 20 give base + "proxy/qing/bbsPicSlide?itemId=c&articleId=5&isAuthor=1&pageSize=20".
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GETPICSLIDE);
        url.append("itemId=").append(categoryId);
        url.append("&articleId=").append(articleId);
        if (userId > 0) {
            url.append("&userId=").append(userId);
        }
        if (isAuthor) {
            url.append("&isAuthor=1");
        }
        url.append("&pageSize=").append(pageSize);
        return url.toString();
    }

    /**
     * 轻论坛图片轮播(轻论坛详情路径)
     * 
     * @param url
     * @param currPage
     * @param lastId
     * @return
     */
    public static String getSlidePictureURL(String url, int currPage, int lastId) {
        // url must already contain a query string, because each parameter is joined with "&".
        // Values of zero or below are left out. Example: currPage 2 and lastId 0 append only
        // "&pageNo=2".
        StringBuilder result = new StringBuilder(url);
        if (currPage > 0) {
            result.append("&pageNo=").append(currPage);
        }
        if (lastId > 0) {
            result.append("&pagingId=").append(lastId);
        }
        return result.toString();
    }

    /**
     * 轻论坛图片轮播
     */
    public static String getBaseSlidePictureURL(Context context, String categoryId, int articleId,
            int userId, boolean isAuthor, int pageSize, String returnTotal) {
        // Builds on the int-articleId slide URL and always appends returnTotal as given.
        StringBuilder url = new StringBuilder();
        String baseUrl = getSlidePictureURL(context, categoryId, articleId, userId, isAuthor,
                pageSize);
        url.append(baseUrl);
        url.append("&returnTotal=").append(returnTotal);
        return url.toString();
    }

    /**
     * 轻论坛图片轮播
     */
    public static String getBaseSlidePictureURL(Context context, String categoryId,
            String articleId, int userId, boolean isAuthor, int pageSize, String returnTotal) {
        // Same as above, but delegates to the String-articleId overload of getSlidePictureURL.
        StringBuilder url = new StringBuilder();
        String baseUrl = getSlidePictureURL(context, categoryId, articleId, userId, isAuthor,
                pageSize);
        url.append(baseUrl);
        url.append("&returnTotal=").append(returnTotal);
        return url.toString();
    }

    /**
     * 轻论坛图片轮播
     */
    public static String getSlidePictureURL(Context context, String categoryId, String articleId,
            int userId, boolean isAuthor, int pageSize) {
        // Matches the int overload, with articleId appended as the given String without encoding.
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(FORUM_GETPICSLIDE);
        url.append("itemId=").append(categoryId);
        url.append("&articleId=").append(articleId);
        if (userId > 0) {
            url.append("&userId=").append(userId);
        }
        if (isAuthor) {
            url.append("&isAuthor=1");
        }
        url.append("&pageSize=").append(pageSize);
        return url.toString();
    }
}
