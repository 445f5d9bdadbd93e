/*
 * Builds GET URLs for a user's gallery list, the photos of one gallery, and photo deletion. The
 * two list calls go through TyClientDataUtils.getEntityList with an item creator, and deletion
 * goes through getServerData with none. Each call sends the user's cookie, or null when no user is
 * given.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.PhotoGalleryBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;

/**
 * 相册连接类：相册列表、相册中的照片、删除照片
 */
public class AlbumConnector {
    //用户的相册列表
    private static final String GET_GALLERIES = "proxy/album/getGalleries?";
    //相册中的照片
    private static final String GET_PHOTOS = "proxy/album/getPhotos?";
    //删除照片
    private static final String DELETE_PHOTO = "proxy/album/deletePhoto?";

    /**
     * 获取登录用户的相册列表，client data 为 PhotoGalleryBo 的列表
     */
    public static ClientRecvObject getGalleryPhotos(Context context, int pageNo, int pageSize, User user) {
        // pageNo and pageSize are appended as given; no range check is made here.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_GALLERIES);
        url.append("pageNo=").append(pageNo);
        url.append("&pageSize=").append(pageSize);
        // A null user gives a null cookie rather than an exception.
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, PhotoGalleryBo.ENTITY_CREATOR);
    }

    /**
     * 获取相册中的照片，client data 为 PhotoBo 的列表
     */
    public static ClientRecvObject getPhotos(Context context, int galleryId, int pageNo, int pageSize, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_PHOTOS);
        // The gallery id is sent as gid, ahead of the paging values.
        url.append("gid=").append(galleryId);
        url.append("&pageNo=").append(pageNo);
        url.append("&pageSize=").append(pageSize);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, PhotoBo.ENTITY_CREATOR);
    }

    /**
     * 删除照片
     */
    public static ClientRecvObject deletePhoto(Context context, String photoId, User user) {
        // photoId is appended without encoding, and no creator is passed, so only the call's
        // outcome is returned.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(DELETE_PHOTO);
        url.append("photoId=").append(photoId);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
