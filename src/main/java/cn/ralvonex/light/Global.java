/*
 * Groups process-wide static state: shared in-memory lists of cached entities and followed forum
 * ids, the current user and night-mode flag, label tables for the tabs, and preference key names.
 * Nothing here synchronizes, so the mutable lists and fields are shared by whichever thread
 * touches them.
 */
package cn.ralvonex.light;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.util.ClassifyUtil;

import java.util.ArrayList;
import java.util.List;

public class Global {

    public final static class Cache {
        public static List<Entity> TYHotRankingCache = new ArrayList<Entity>();
        public static List<Entity> TYRecommendCache = new ArrayList<Entity>();
        public static List<ClassifyUtil> TYRecommendClassifyCache = new ArrayList<ClassifyUtil>();
        public static List<Entity> TYHotQACache = new ArrayList<Entity>();
        public static List<String> ForumFollowCache = new ArrayList<String>();
    }

    public final static class UserInfo{
        public static User CurrentUser;
        public static boolean NightMode;
    }

    public final static  class statistics {
        private final static String TY = "天涯";
        private final static String MINE = "我的";
        private final static String FORUM = "论坛";
        private final static String TY_ATTENTION = "天涯关注";
        private final static String TY_HOT_RANKING = "天涯热榜";
        private final static String TY_RECOMMEND = "天涯推荐";
        private final static String TY_QA = "天涯问答";

        private final static String FORUM_ATTENTION = "天涯论坛关注";
        private final static String FORUM_GROUP = "天涯论坛部落";
        private final static String FORUM_SECONDARY = "天涯论坛别院";
        private final static String FORUM_PRIMARY = "天涯论坛主版";

        /**
         * Each row holds four labels and becomes row 0 and row 1 of TY_FORUM_LABEL, in the same
         * order as the first two entries of TY_COMMUNITY_LABEL.
         */
        private final static String[] TY_LABEL = {TY_ATTENTION, TY_HOT_RANKING, TY_RECOMMEND, TY_QA};
        private final static String[] FORUM_LABEL = {FORUM_ATTENTION, FORUM_PRIMARY, FORUM_SECONDARY, FORUM_GROUP};

        public final static String[] TY_COMMUNITY_LABEL = {TY, FORUM, MINE};
        public final static String[][] TY_FORUM_LABEL = {TY_LABEL, FORUM_LABEL};
    }
    
    public final static class Agreement {
        /**
         * Preference key that InitActivity reads through SysConfig with a default of false and
         * sets to true once the user agrees.
         */
        public final static String PRIVACY_POLICY_AGREEMENT = "privacy_policy_agreement";
    }

    public final static class AdConfig {
        //用于记录开机广告数据
        public final static String SPLASH_AD_CONFIG = "splash_ad_config";
    }
}
