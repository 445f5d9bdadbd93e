/*
 * Read-only view of app-wide switches, handed out by the factory in this package.
 */
package cn.ralvonex.light.config;

public interface AndroidSettingReader {

    boolean isAllowCheckNewVersion();

    // 是否显示推荐软件
    boolean isAllowDisplayRecommendedSoftware();

    // 获取头像上传接口URL
    String getAvatarUploadImgUrl();

}
