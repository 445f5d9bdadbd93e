/*
 * Defines the command codes for a note's more-actions menu and a single onCommand callback that
 * receives one code plus a string parameter.
 */
package cn.ralvonex.light.module;

public interface OnNoteMoreListener {
    /**
     * 下载附件
     */
    int NOTEMORE_TYPE_DOWNLOAD = 0x1;
    /**
     * 分享文章
     */
    int NOTEMORE_TYPE_SHARE = 0x2;
    /**
     * 刷新页面
     */
    int NOTEMORE_TYPE_REFRESH = 0x3;
    /**
     * 跳转页面
     */
    int NOTEMORE_TYPE_JUMPPAGE = 0x4;
    /**
     * 显示原网页
     */
    int NOTEMORE_TYPE_SOURCE = 0x5;
    /**
     * 复制网页链接
     */
    int NOTEMORE_TYPE_COPYURL = 0x6;
    /**
     * 切换夜间模式
     */
    int NOTEMORE_TYPE_NIGHTMODE = 0x7;
    /**
     * 标记帖子
     */
    int NOTEMORE_TYPE_MARK = 0x8;
    /**
     * 移动置顶帖子
     */
    int NOTEMORE_TYPE_TOTOP = 0x9;
    /**
     * 移动置底帖子
     */
    int NOTEMORE_TYPE_TOBOTTOM = 0xA;
    /**
     * 去更多水印显示
     */
    int NOTEMORE_TYPE_NOWATERMODE = 0xB;

    /**
     * 向左翻页
     */
    int NOTEMORE_TYPE_TURNLEFT = 0x15;
    /**
     * 向右翻页
     */
    int NOTEMORE_TYPE_TURNRIGHT = 0x16;

    /**
     * 加入书签
     */
    int NOTEMORE_TYPE_ADDBAG = 15;
    /**
     * 移除
     */
    int NOTEMORE_TYPE_REMOVE = 24;

    /**
     * The codes mix hex and decimal but stay distinct: 0x15 and 0x16 are 21 and 22, so
     * NOTEMORE_TYPE_ADDBAG at 15 and NOTEMORE_TYPE_REMOVE at 24 collide with no other code, and
     * implementers can switch on them safely.
     */
    void onCommand(int type, String param);
}
