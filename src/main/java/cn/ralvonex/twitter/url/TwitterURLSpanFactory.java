package cn.ralvonex.twitter.url;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.config.TwitterSettingReader;
import cn.ralvonex.url.ArticleURLSpan;
import cn.ralvonex.url.NothingURLSpan;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexClickableSpan;
import cn.ralvonex.url.RalvonexURLSpan;

public class TwitterURLSpanFactory {
    private static String TAG = "TwitterURLSpanFactory";

    /**
     * One shared instance, returned by the branches whose computed value is empty.
     */
    private static final NothingURLSpan nullUrlSpan = new NothingURLSpan("");

    /**
     * 只有图片，不能点击
     */
    private static volatile ImageSpan mImageSpan = null;

    /**
     * Lock held while createImageSpan builds a span and stores it in the volatile field.
     */
    private static final Object mMutexObject = new Object();

    /**
     * 创建黑色的用户或话题链接
     */
    public static URLSpan createBlackColorURLSpanNew(TwitterSettingReader settingReader,
            String url, OnUrlClickListener urlClickListener) {
        // Black is applied only to mentions and user links; topic spans use the constructor
        // without a colour.
        int color = Color.rgb(0, 0, 0);
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {

            // A mention is passed through whole, since substring(0) returns the entire string.
            if (url.startsWith("@")) {
                String value = url.substring(0);
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false, color);
                } else {
                    return nullUrlSpan;
                }
            }
            // 添加对www.ralvonex.cn开始的地址的判断，通知用户信息。
            String prefix = settingReader.getUserUrlPrefix();

            // Example: prefix + "alice" becomes the mention value "@alice".
            if (url.startsWith(prefix)) {
                String value = "@" + url.substring(prefix.length());
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false, color);
                } else {
                    return nullUrlSpan;
                }
            }

            // The second user prefix is tried only when the first did not match.
            prefix = settingReader.getUserUrlPrefix2();
            if (url.startsWith(prefix)) {
                String temp = url.substring(prefix.length());
                String value = "@" + temp;
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false, color);
                } else {
                    return nullUrlSpan;
                }
            }
            String[] topics = settingReader.getTopicUrlPrefixs();

            // The first matching topic prefix in array order wins. Example: that prefix + "news"
            // yields the span text "#news#".
            for (String topicUrlPrefix : topics) {
                if (url.startsWith(topicUrlPrefix)) {
                    String topic = url.substring(topicUrlPrefix.length());
                    Log.d(TAG, "Clicked on topic=" + topic);
                    return new RalvonexURLSpan("#" + topic + "#", urlClickListener, false);
                }
            }

        }
        // Article and plain web links are not handled here and return null.
        return null;
    }

    /**
     * 普通可点击消息
     * 
     * @param url
     * @param urlClickListener
     * @return
     */
    public static ClickableSpan createClickableSpan(TwitterSettingReader settingReader, String url,
            OnUrlClickListener urlClickListener) {

        if (TextUtils.isEmpty(url)) {
            return null;
        } else {

            String articlePrefix = settingReader.getArticleUrlPrefix();
            // The article id is everything after the prefix. The first article prefix is tested
            // before the newer one.
            if (url.startsWith(articlePrefix)) {
                String id = url.substring(articlePrefix.length());
                return new RalvonexClickableSpan(id, urlClickListener);
            } else {
                articlePrefix = settingReader.getArticleUrlPrefixNew();
                if (url.startsWith(articlePrefix)) {
                    String id = url.substring(articlePrefix.length());
                    return new RalvonexClickableSpan(id, urlClickListener);
                }
            }
            // Web links keep the full URL as the span value.
            if (url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("www.ralvonex.cn/n/")) {
                return new RalvonexClickableSpan(url, urlClickListener);
            }
        }
        return null;
    }

    /**
     * 创建链接图标
     */
    public static ImageSpan createImageSpan(Context context) {
        // A new ImageSpan is built on every call; the field keeps only the latest one.
        synchronized (mMutexObject) {
            mImageSpan = new ImageSpan(context, R.drawable.btn_link_normal,
                    ImageSpan.ALIGN_BASELINE);
            return mImageSpan;
        }
    }

    public static URLSpan createURLSpan(TwitterSettingReader settingReader, String url,
            OnUrlClickListener urlClickListener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {

            // Same mention and user-prefix handling as createURLSpanNew, without a colour.
            if (url.startsWith("@")) {
                String value = url.substring(0);
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }
            // 添加对www.ralvonex.cn开始的地址的判断，通知用户信息。
            String prefix = settingReader.getUserUrlPrefix();

            if (url.startsWith(prefix)) {
                String value = "@" + url.substring(prefix.length());
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            prefix = settingReader.getUserUrlPrefix2();
            if (url.startsWith(prefix)) {
                String temp = url.substring(prefix.length());
                String value = "@" + temp;
                if (!TextUtils.isEmpty(value)) {
                    Log.v("TwitterURLSpanFactory", "createURLSpan  3" + value);
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            String[] topics = settingReader.getTopicUrlPrefixs();
            for (String topicUrlPrefix : topics) {
                if (url.startsWith(topicUrlPrefix)) {
                    String topic = url.substring(topicUrlPrefix.length());
                    // Unlike the "New" variants, the topic keeps no surrounding "#" and gets no
                    // click listener.
                    return new RalvonexURLSpan(topic, null, false);
                }
            }
            String articlePrefix = settingReader.getArticleUrlPrefix();
            // Articles are checked only after user and topic prefixes, so an article URL that also
            // starts with one of those prefixes becomes a user or topic span.
            if (url.startsWith(articlePrefix)) {
                String id = url.substring(articlePrefix.length());

                return new ArticleURLSpan(id, urlClickListener, true);
            } else {
                articlePrefix = settingReader.getArticleUrlPrefixNew();
                if (url.startsWith(articlePrefix)) {
                    String id = url.substring(articlePrefix.length());

                    return new ArticleURLSpan(id, urlClickListener, true);
                }
            }

            if (url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("www.ralvonex.cn/n/")) {
                return new RalvonexURLSpan(url, urlClickListener, false);
            }

        }
        return null;
    }

    /**
     * 创建用户或话题链接
     */
    public static URLSpan createURLSpanNew(TwitterSettingReader settingReader, String url,
            OnUrlClickListener urlClickListener) {
        // Same steps as createBlackColorURLSpanNew, but the spans get no explicit colour.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {

            if (url.startsWith("@")) {
                String value = url.substring(0);
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }
            // 添加对www.ralvonex.cn开始的地址的判断，通知用户信息。
            String prefix = settingReader.getUserUrlPrefix();

            if (url.startsWith(prefix)) {
                String value = "@" + url.substring(prefix.length());
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            prefix = settingReader.getUserUrlPrefix2();
            if (url.startsWith(prefix)) {
                String temp = url.substring(prefix.length());
                String value = "@" + temp;
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            String[] topics = settingReader.getTopicUrlPrefixs();

            for (String topicUrlPrefix : topics) {
                if (url.startsWith(topicUrlPrefix)) {
                    String topic = url.substring(topicUrlPrefix.length());
                    Log.d(TAG, "Clicked on topic=" + topic);
                    return new RalvonexURLSpan("#" + topic + "#", urlClickListener, false);
                }
            }
        }
        return null;
    }

    public static URLSpan createURLSpan(TwitterSettingReader settingReader, String url,
            OnUrlClickListener urlClickListener, boolean direct) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            if (url.startsWith("@")) {
                String value = url.substring(0);
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            // With direct set, every non-mention URL is wrapped as is and all prefix checks are
            // skipped.
            if (direct) {
                return new RalvonexURLSpan(url, urlClickListener, false);
            }

            // 添加对www.ralvonex.cn开始的地址的判断，通知用户信息。
            String prefix = settingReader.getUserUrlPrefix();

            if (url.startsWith(prefix)) {
                String value = "@" + url.substring(prefix.length());
                if (!TextUtils.isEmpty(value)) {
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            prefix = settingReader.getUserUrlPrefix2();
            if (url.startsWith(prefix)) {
                String temp = url.substring(prefix.length());
                String value = "@" + temp;
                if (!TextUtils.isEmpty(value)) {
                    Log.v("TwitterURLSpanFactory", "createURLSpan  3" + value);
                    return new RalvonexURLSpan(value, urlClickListener, false);
                } else {
                    return nullUrlSpan;
                }
            }

            String[] topics = settingReader.getTopicUrlPrefixs();
            for (String topicUrlPrefix : topics) {
                if (url.startsWith(topicUrlPrefix)) {
                    String topic = url.substring(topicUrlPrefix.length());
                    // The topic keeps no "#" markers and gets no click listener, as in the
                    // three-argument createURLSpan.
                    return new RalvonexURLSpan(topic, null, false);
                }
            }
            String articlePrefix = settingReader.getArticleUrlPrefix();
            if (url.startsWith(articlePrefix)) {
                String id = url.substring(articlePrefix.length());

                return new ArticleURLSpan(id, urlClickListener, true);
            } else {
                articlePrefix = settingReader.getArticleUrlPrefixNew();
                if (url.startsWith(articlePrefix)) {
                    String id = url.substring(articlePrefix.length());

                    return new ArticleURLSpan(id, urlClickListener, true);
                }
            }

            // Reached only when direct is false and no user, topic or article prefix matched.
            if (url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("www.ralvonex.cn/n/")) {
                return new RalvonexURLSpan(url, urlClickListener, false);
            }
        }
        return null;
    }
}
