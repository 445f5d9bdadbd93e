/*
 * Reads two flags from string resources once, in the constructor, and serves those fixed values
 * afterwards without touching the Context again.
 */
package cn.ralvonex.light.config;

import android.content.Context;

import cn.ralvonex.light.R;

class AndroidSettingReaderImpl implements AndroidSettingReader {

    private final boolean allowCheckNewVersion;
    private final boolean allowDisplayRecommendedSoftware;

    AndroidSettingReaderImpl(Context context) {
        // Boolean.parseBoolean gives true only for the text "true", in any letter case. Any other
        // resource text, such as "1" or "yes", gives false.
        allowCheckNewVersion = Boolean.parseBoolean(context.getString(R.string.allowchecknewversion));
        allowDisplayRecommendedSoftware = Boolean.parseBoolean(context.getString(R.string.allow_recommend));
    }

    @Override
    public boolean isAllowCheckNewVersion() {
        return allowCheckNewVersion;
    }

    @Override
    public boolean isAllowDisplayRecommendedSoftware() {
        return allowDisplayRecommendedSoftware;
    }

    @Override
    public String getAvatarUploadImgUrl() {
        return null;
    }
}
