/*
 * Abstract share entry point. Callers fill a ShareActionArg with platform, text, link, image and
 * optional ids, then call share(arg); the four-argument share is the deprecated form.
 */
package cn.ralvonex.sso;

import cn.ralvonex.sso.SharePlatformActions.PlatformEnumType;

/**
 * @description 分享抽象类
 */
public abstract class ShareAction {

  /**
   * 分享
   * @param platformEnumType  platformTypeText 平台标识
   * @param title 标题
   * @param url URL
   * @param imagePath image地址
   */
  @Deprecated
  public abstract void share(PlatformEnumType platformEnumType, String title, String url, String imagePath);

  /**
   * The arg form carries summary, ids and share type, which the deprecated form cannot pass.
   */
  public abstract void share(ShareActionArg arg);

  /**
   * @description 参数类
   */
  public static class ShareActionArg {
    /**
     * Codes for shareType; constructors that take no type leave SHARE_TYPE_DEFAULT, 0.
     */
    public static final int SHARE_TYPE_DEFAULT = 0;
    public static final int SHARE_TYPE_ANCHOR = 1;
    public static final int SHARE_TYPE_VIEWER = 2;
    public static final int SHARE_TYPE_FORESHOW = 3;
    public static final int SHARE_TYPE_LIVE_RECORD = 4;

    public  PlatformEnumType Type;
    public  String Title;
    public  String Summary;
    public  String URL;
    public  String ImagePath;
    public  String categoryId;
    public  String noteId;
    /**
     * Only the seven-argument constructor sets time; the others leave it 0.
     */
    public  long time;
    public int shareType = SHARE_TYPE_DEFAULT;

    /**
     * Leaves every field null or zero, with shareType at default, for callers that assign the
     * public fields directly.
     */
    public ShareActionArg() {}

    public ShareActionArg(PlatformEnumType platformEnumType, String title, String url, String imagePath,
                          String summary, long time ,int type) {
      this.Type = platformEnumType;
      this.Title = title;
      this.URL = url;
      this.ImagePath = imagePath;
      this.Summary = summary;
      this.time = time;
      this.shareType = type;
    }

    /**
     * Leaves categoryId, noteId and time unset and shareType at default.
     */
    public ShareActionArg(PlatformEnumType platformEnumType, String title, String url, String imagePath,
                          String summary) {
      this.Type = platformEnumType;
      this.Title = title;
      this.URL = url;
      this.ImagePath = imagePath;
      this.Summary = summary;
    }

    public ShareActionArg(PlatformEnumType platformEnumType, String title, String url, String imagePath,
                          String summary, String categoryId, String articleId) {
      this.Type = platformEnumType;
      this.Title = title;
      this.URL = url;
      this.ImagePath = imagePath;
      this.Summary = summary;
      this.categoryId = categoryId;
      // articleId is stored as noteId.
      this.noteId = articleId;
    }
  }
}
