/*
 * Read-only access to the configured app id and to the URL prefixes for users, topics and
 * articles.
 */
package cn.ralvonex.twitter.config;

public interface TwitterSettingReader {

    String getAppId();

    String getArticleUrlPrefix();

    String getArticleUrlPrefixNew();

    String[] getTopicUrlPrefixs();

    String getUserUrlPrefix();

    String getUserUrlPrefix2();
}
