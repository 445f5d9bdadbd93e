/*
 * Reads two switches from string resources once, in the constructor, and afterwards returns only
 * the cached values.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.light.R;

class AndroidSettingReaderImpl implements AndroidSettingReader {

    private final boolean allowCheckNewVersion;
    private final boolean allowDisplayRecommendedSoftware;

    AndroidSettingReaderImpl(Context context) {
        // Boolean.parseBoolean returns true only for "true", ignoring case, so any other resource
        // text turns the switch off.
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
