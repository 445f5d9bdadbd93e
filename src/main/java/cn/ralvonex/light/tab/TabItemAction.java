/*
 * Holds only constant label strings, one for each personal-list entry, for shared use.
 */
package cn.ralvonex.light.tab;

public interface TabItemAction {

    String markName = "我收藏的";

    String articelName = "我发表的";

    String replyName = "我回复的";

    String historyName = "我看过的";

    String downloadName = "我下载的";

    String followName = "我的关注";

    String bookbagName = "我的书包";

    String galleryName = "我的相册";

    String myFans= "我的粉丝";
}
