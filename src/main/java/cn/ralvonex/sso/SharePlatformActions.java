/*
 * Routes a share request to a per-platform method chosen by PlatformEnumType, then calls
 * statBaiduEvnet with the same type whichever branch ran. The ShareActionArg form sends WeChat,
 * WeChat Moments, Sina Weibo, QZone, QQ, tianyanote and copy-link to overridable no-op methods
 * taking the whole arg. It sends the rest to abstract three-string methods, and the deprecated
 * form uses only those. PlatformEnumType maps each platform to the string value that from matches.
 */
package cn.ralvonex.sso;

/**
 * @description 分享平台抽象类
 */
public abstract class SharePlatformActions extends ShareAction {

  /**
   * Deprecated dispatch: only title, url and imagePath exist here, so every platform goes to its
   * abstract three-string method.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void share(PlatformEnumType platformEnumType, String title, String url, String imagePath) {
    // Types with no branch here (WXMINIPROGRAM, FAVORITE, SCREENSHOT, TIANYANOTE, COPYLINK) share
    // nothing but still reach statBaiduEvnet.
    if (PlatformEnumType.SMS_TYPE == platformEnumType) {
      sms(title, url, imagePath);
    } else if (PlatformEnumType.EMAIL_TYPE == platformEnumType) {
      email(title, url, imagePath);
    } else if (PlatformEnumType.SINAWEIBO_TYPE == platformEnumType) {
      sinaWeibo(title, url, imagePath);
    } else if (PlatformEnumType.TENCENTWEIBO_TYPE == platformEnumType) {
      tencentWeobo(title, url, imagePath);
    } else if (PlatformEnumType.WXCHAT_TYPE == platformEnumType) {
      wxChat(title, url, imagePath);
    } else if (PlatformEnumType.WXMOMENTS_TYPE == platformEnumType) {
      wxMoments(title, url, imagePath);
    } else if (PlatformEnumType.TWITTER_TYPE == platformEnumType) {
      twitter(title, url, imagePath);
    } else if (PlatformEnumType.QZONE_TYPE == platformEnumType) {
      QZone(title, url, imagePath);
    } else if (PlatformEnumType.RENREN_TYPE == platformEnumType) {
      renren(title, url, imagePath);
    } else if (PlatformEnumType.QQ_TYPE == platformEnumType) {
      qq(title, url, imagePath);
    }


    statBaiduEvnet(platformEnumType);
  }

  @Override
  public void share(ShareActionArg arg) {
    if (PlatformEnumType.SMS_TYPE == arg.Type) {
      // SMS, email, Tencent Weibo, Twitter and Renren use the three-string methods even in this
      // form, so summary and ids are not passed to them.
      sms(arg.Title, arg.URL, arg.ImagePath);
    } else if (PlatformEnumType.EMAIL_TYPE == arg.Type) {
      email(arg.Title, arg.URL, arg.ImagePath);
    } else if (PlatformEnumType.SINAWEIBO_TYPE == arg.Type) {
      // Branches that pass the whole arg go to default methods that do nothing unless a subclass
      // overrides them.
      sinaWeibo(arg);
    } else if (PlatformEnumType.TENCENTWEIBO_TYPE == arg.Type) {
      tencentWeobo(arg.Title, arg.URL, arg.ImagePath);
    } else if (PlatformEnumType.WXCHAT_TYPE == arg.Type) {
      wxChat(arg);
    } else if (PlatformEnumType.WXMOMENTS_TYPE == arg.Type) {
      // Only the Moments branch catches exceptions, so a failure there still reaches
      // statBaiduEvnet, while a throw from any other branch skips it.
      try {
        wxMoments(arg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (PlatformEnumType.TWITTER_TYPE == arg.Type) {
      twitter(arg.Title, arg.URL, arg.ImagePath);
    } else if (PlatformEnumType.QZONE_TYPE == arg.Type) {
      QZone(arg);
    } else if (PlatformEnumType.RENREN_TYPE == arg.Type) {
      renren(arg.Title, arg.URL, arg.ImagePath);
    } else if (PlatformEnumType.QQ_TYPE == arg.Type) {
      qq(arg);
    } else if (PlatformEnumType.TIANYANOTE_TYPE == arg.Type){
      tianyanote(arg);
    } else if (PlatformEnumType.COPYLINK_TYPE == arg.Type){
      copyLink(arg);
    }

    // Called even when no branch matched, such as WXMINIPROGRAM_TYPE, FAVORITE_TYPE,
    // SCREENSHOT_TYPE or a null Type.
    statBaiduEvnet(arg.Type);
  }

  /**
   * Does nothing by default; a subclass that implements only the abstract three-string wxMoments
   * shares nothing to Moments through share(arg).
   */
  public void wxMoments(ShareActionArg arg) {
  }

  public void wxChat(ShareActionArg arg) {
  }

  public void tianyanote(ShareActionArg arg){}

  public void copyLink(ShareActionArg arg){}

  public void sinaWeibo(ShareActionArg arg) {
  }

  public void qq(ShareActionArg arg) {
  }

  public void QZone(ShareActionArg arg) {
  }

  /**
   * Hook called after every dispatch with the requested type; empty by default.
   */
  public void statBaiduEvnet(PlatformEnumType platformEnumType) {
  }

  public abstract void wxChat(String title, String url, String imagePath);

  public abstract void sms(String title, String url, String imagePath);

  public abstract void email(String title, String url, String imagePath);

  public abstract void sinaWeibo(String title, String url, String imagePath);

  public abstract void tencentWeobo(String title, String url, String imagePath);

  public abstract void wxMoments(String title, String url, String imagePath);

  public abstract void twitter(String title, String url, String imagePath);

  public abstract void QZone(String title, String url, String imagePath);

  public abstract void renren(String title, String url, String imagePath);

  public abstract void qq(String title, String url, String imagePath);

  /**
   * @description 枚举
   */
  public enum PlatformEnumType {
    /**
     * from matches these strings exactly and case-sensitively: WXMOMENTS_TYPE is "wxmoment", not
     * "wxmoments".
     */
    SMS_TYPE("sms") /* 短信 */,
    EMAIL_TYPE("email") /* 邮件 */,
    SINAWEIBO_TYPE("sinaweibo") /* 新浪微博 */,
    TENCENTWEIBO_TYPE("tencentweibo") /* 腾讯微博 */,
    WXCHAT_TYPE("wxchat") /* 微信 */,
    WXMOMENTS_TYPE("wxmoment") /* 微信朋友圈 */,
    /**
     * from("miniProgram") returns this constant.
     */
    WXMINIPROGRAM_TYPE("miniProgram") /* 微信小程序 */,
    QZONE_TYPE("qzone") /* qq空间 */,
    RENREN_TYPE("renren") /* 人人 */,
    QQ_TYPE("qq") /* qq好友 */,
    TWITTER_TYPE("twitter") /* twitter */,
    FAVORITE_TYPE("favorite") /* favorites */,
    SCREENSHOT_TYPE("screenshot") /* screenshot */,
    TIANYANOTE_TYPE("tianyanote"),
    COPYLINK_TYPE("copylink");
    /**
     * Key string set once per constant and returned by getValue.
     */
    private final String mValue;

    /**
     * @param value 值
     */
    PlatformEnumType(String value) {
      mValue = value;
    }

    /**
     * @param type 类型
     * @return 枚举
     */
    public static PlatformEnumType from(String type) {
      // Compares the input against each value in turn; because equals is called on the constant's
      // value, a null type matches nothing and reaches the exception.
      if (PlatformEnumType.SMS_TYPE.getValue().equals(type)) {
        return PlatformEnumType.SMS_TYPE;
      } else if (PlatformEnumType.EMAIL_TYPE.getValue().equals(type)) {
        return PlatformEnumType.EMAIL_TYPE;
      } else if (PlatformEnumType.SINAWEIBO_TYPE.getValue().equals(type)) {
        return PlatformEnumType.SINAWEIBO_TYPE;
      } else if (PlatformEnumType.TENCENTWEIBO_TYPE.getValue().equals(type)) {
        return PlatformEnumType.TENCENTWEIBO_TYPE;
      } else if (PlatformEnumType.WXCHAT_TYPE.getValue().equals(type)) {
        return PlatformEnumType.WXCHAT_TYPE;
      } else if (PlatformEnumType.WXMOMENTS_TYPE.getValue().equals(type)) {
        return PlatformEnumType.WXMOMENTS_TYPE;
      } else if (PlatformEnumType.WXMINIPROGRAM_TYPE.getValue().equals(type)) {
        return PlatformEnumType.WXMINIPROGRAM_TYPE;
      } else if (PlatformEnumType.QZONE_TYPE.getValue().equals(type)) {
        return PlatformEnumType.QZONE_TYPE;
      } else if (PlatformEnumType.RENREN_TYPE.getValue().equals(type)) {
        return PlatformEnumType.RENREN_TYPE;
      } else if (PlatformEnumType.QQ_TYPE.getValue().equals(type)) {
        return PlatformEnumType.QQ_TYPE;
      } else if (PlatformEnumType.TWITTER_TYPE.getValue().equals(type)) {
        return PlatformEnumType.TWITTER_TYPE;
      } else if (PlatformEnumType.FAVORITE_TYPE.getValue().equals(type)) {
        return PlatformEnumType.FAVORITE_TYPE;
      } else if (PlatformEnumType.SCREENSHOT_TYPE.getValue().equals(type)) {
        return PlatformEnumType.SCREENSHOT_TYPE;
      } else if (PlatformEnumType.TIANYANOTE_TYPE.getValue().equals(type)) {
        return PlatformEnumType.TIANYANOTE_TYPE;
      } else if (PlatformEnumType.COPYLINK_TYPE.getValue().equals(type)) {
        return PlatformEnumType.COPYLINK_TYPE;
      } else {
        // Unknown or null strings throw rather than returning null, so callers must pass known
        // values or catch this.
        throw new IllegalArgumentException();
      }
    }

    public String getValue() {
      return this.mValue;
    }
  }

}
