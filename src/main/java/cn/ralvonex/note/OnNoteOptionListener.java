package cn.ralvonex.note;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;

/**
 * 回贴点了后更新界面数据接口
 *
 */
public interface OnNoteOptionListener {

    /**
     * 回帖，帖子回复点击事件
     *
     * @param isThreadRely 是否是主题的回复
     * @param note         回复所属noteview
     * @param content      回复的内容
     */
    void onReplyClicked(boolean isThreadRely, ForumNotePageList note,
                        NoteContent content);

    /**
     * 举报
     *
     * @param note    回复的所属帖子
     * @param content 回复的第几楼
     */
    void onReportClicked(ForumNotePageList note, NoteContent content);

    /**
     * 颜文字点中事件
     *
     * @param content  点中的颜文字
     * @param listener 更新数目
     */
    void onEMaoClicked(ForumNotePageList note, NoteContent content,
                       OnUpdateNum listener);

    /**
     * 赞默认点击事件
     *
     * @param content  被赞的回复
     * @param listener 更新数目
     */
    void doDianZan(ForumNotePageList note, NoteContent content, OnUpdateNum listener);

    /**
     * 删除自己主题的回复
     */
    void deleteReply(ForumNotePageList note, NoteContent content, int floors);

    /**
     * 图片点击事件
     *
     * @param note        图片所属那个帖子
     * @param imageUrl    图片地址
     * @param imageSrcUrl 大图地址
     */

    void onNoteImageClicked(ForumNotePageList note, String imageUrl,
                            String imageSrcUrl, boolean isReplyImage);

    /**
     * 点击视频连接
     */
    void onVideoClicked(String url);

    /**
     * 点击某一个用户
     *
     */
    void onNameClicked(int userId, String userName, boolean isAnonymouse);

    /**
     * 评论举报点击事件
     */
    void onComentReportClicked(ForumNotePageList notePageList, NoteContent noteContent, NoteComment comment);

    /**
     * 重新加载付费内容
     */
    void onReLoadPaidContent(ForumNotePageList note, NoteContent content);

    /**
     * 悬赏创为回复时回调
     */
    void onRewardNoteReply(ForumNotePageList note, NoteContent content, double money);


    /**
     * An interface declared inside an interface is implicitly public and static, so implementers
     * outside this package can supply it. It receives the NoteContent whose count changed.
     */
    interface OnUpdateNum {
        void onUpdateNum(NoteContent noteContent);
    }

}
