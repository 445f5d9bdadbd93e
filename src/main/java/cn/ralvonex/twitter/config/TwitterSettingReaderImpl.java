/*
 * Reads the app id and the user, topic and article URL prefixes from Android string resources
 * once, in the constructor, and keeps them in final fields. It is package-private, so outside code
 * reaches it through TwitterConfigurationFactory, which caches a single instance.
 */
package cn.ralvonex.twitter.config;

import android.content.Context;

import cn.ralvonex.twitter.R;

class TwitterSettingReaderImpl implements TwitterSettingReader {

    private final String userUrlPrefix;

    private final String userUrlPrefix2;

    private final String[] topicUrlPrefixs;

    private final String articleUrlPrefix;

    private final String articleUrlPrefixNew;

    private final String appId;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    TwitterSettingReaderImpl(Context context) {
        this.appId = context.getString(R.string.appId);
        this.userUrlPrefix = context.getString(R.string.default_twitter_userurl_prefix);
        this.userUrlPrefix2 = context.getString(R.string.default_twitter_userurl_prefix2);
        // Topic prefixes come from a string-array resource, so several prefixes can be configured
        // where the other settings have one string each.
        this.topicUrlPrefixs = context.getResources().getStringArray(R.array.default_twitter_topicurl_prefix_array);
        this.articleUrlPrefix = context.getString(R.string.default_twitter_article_prefix);
        this.articleUrlPrefixNew = context.getString(R.string.default_twitter_article_prefix_new);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getArticleUrlPrefix() {
        return articleUrlPrefix;
    }

    @Override
    public String getArticleUrlPrefixNew() {
        return articleUrlPrefixNew;
    }

    @Override
    public String[] getTopicUrlPrefixs() {
        // Returns the array held in the field, so a caller that writes into it changes what later
        // callers see.
        return topicUrlPrefixs;
    }

    @Override
    public String getUserUrlPrefix() {

        return userUrlPrefix;
    }

    @Override
    public String getUserUrlPrefix2() {

        return userUrlPrefix2;
    }

}
