/*
 * Holds a notification's text. title, con and description have no setters, so within this class
 * only context can be assigned.
 */
package cn.ralvonex.light.bo;

/**
 * 应用内通知（顶部弹窗）的内容，由推送消息的 JSON 解析而来；context 为原始消息。
 */
public class InnerNotifyContentBean {

    private String title;
    private String con;
    private String description;
    private String context;

    public String getTitle() {
        return title;
    }

    public String getCon() {
        return con;
    }

    public String getDescription() {
        return description;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
