/*
 * Read-only access to app-wide feature switches and an avatar upload URL.
 */
package cn.ralvonex.config;

public interface AndroidSettingReader {

    boolean isAllowCheckNewVersion();

    boolean isAllowDisplayRecommendedSoftware();

    String getAvatarUploadImgUrl();

}
