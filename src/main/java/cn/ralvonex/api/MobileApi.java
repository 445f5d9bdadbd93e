/*
 * Builds the photo-list URL from the configured service URL and the paging values, then fetches it
 * and parses the result as PhotoBo entities through TyClientDataUtils.
 */
package cn.ralvonex.api;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;

/**
 * 相册相关的请求
 */
public class MobileApi {

    private static final String GET_USER_PHOTOS = "proxy/album/getPhotos?";

    /**
     * A user's photos, newest first; client data is an ArrayList of PhotoBo.
     */
    public static ClientRecvObject getPhotoList(Context context, int userId, int pageNo, int pageSize, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_USER_PHOTOS);
        // The path is appended with no separator, so the service URL must already end in a slash.
        // With userId 7, pageNo 1 and pageSize 20, the URL ends in
        // "proxy/album/getPhotos?userId=7&pageNo=1&pageSize=20".
        url.append("userId=").append(userId);
        url.append("&pageNo=").append(pageNo);
        url.append("&pageSize=").append(pageSize);
        // Without a user, the request goes out with a null cookie.
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, PhotoBo.ENTITY_CREATOR);
    }
}
