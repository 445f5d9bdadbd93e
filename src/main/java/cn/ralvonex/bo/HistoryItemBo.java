/*
 * Plain data holder for one history entry shown as a list item: article id, floor, page number,
 * kind, item text, title and user name, with the time kept as an unparsed String rather than a
 * Date. It has only getters and setters, which copy values in and out unchanged. HistoryListBo
 * groups these entries with a total count.
 */
package cn.ralvonex.bo;

public class HistoryItemBo extends Entity {
    private int articleId;

    private int floor;

    private String item;

    private String kind;

    private int page_num;

    private String time;

    private String title;

    private String userName;

    public int getArticleId() {
        return articleId;
    }

    public int getFloor() {
        return floor;
    }

    public String getItem() {
        return item;
    }

    public String getKind() {
        return kind;
    }

    public int getPage_num() {
        return page_num;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setPage_num(int page_num) {
        this.page_num = page_num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
