package cn.ralvonex.url;

/**
 * 链接URL显示类
 */
public class ArticleURLSpan extends RalvonexURLSpan {

    /**
     * Same drawing and click behaviour as RalvonexURLSpan; a separate type lets listeners tell these
     * spans apart.
     */
    private static final String TAG = ArticleURLSpan.class.getSimpleName();

    /**
     * 链接URL显示类
     *
     * @param url           url
     * @param onClickListener 点击事件监听器
     * @param underLine       bool值，是否有下划线.
     */
    public ArticleURLSpan(String url, OnUrlClickListener onClickListener, boolean underLine) {
        super(url, onClickListener, underLine);
    }


}
