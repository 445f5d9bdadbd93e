/*
 * Builds request URLs for the location service and hands them to TyClientDataUtils, returning its
 * ClientRecvObject directly. Each method starts from the service URL obtained through
 * ConfigurationFactory and appends a path constant. The set and nearby calls then append the same
 * six query parameters taken from a LocationBo. Posting and deleting go through
 * postDataFromServer, while the nearby lookup goes through getEntityBoList with paging values and
 * UserLocationBo.ENTITY_CREATOR.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserLocationBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

public class LocationConnector {
    private static final String TAG = "LocationConnector";
    /**
     * The set and nearby paths end in "?", so the first parameter is appended without a separator;
     * the delete path has none because it sends no query.
     */
    private static final String LOCATION_SET = "locate/setLocate?";
    private static final String LOCATION_NEARBY = "locate/getNearPeople?";
    private static final String LOCATION_DEL = "locate/delLocate";

    /**
     * 设置位置信息
     * 
     * @param context
     * @param locationBo
     * @param user
     * @return
     */
    public static ClientRecvObject postLocation(Context context, LocationBo locationBo, User user) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(LOCATION_SET);
        // A missing latitude or longitude is sent as 0.0, so a LocationBo with only longitude
        // 120.5 produces "latitude=0.0&longitude=120.5".
        double latitude = locationBo.getLatitude() == null ? 0.0 : locationBo.getLatitude();
        double longitude = locationBo.getLongitude() == null ? 0.0 : locationBo.getLongitude();
        urlBuilder.append("latitude=").append(String.valueOf(latitude));
        urlBuilder.append("&longitude=").append(String.valueOf(longitude));
        // Only the four text fields go through Utils.encodeURL; the two coordinates are written
        // with String.valueOf.
        urlBuilder.append("&province=").append(Utils.encodeURL(locationBo.getProvince()));
        urlBuilder.append("&city=").append(Utils.encodeURL(locationBo.getCity()));
        urlBuilder.append("&district=").append(Utils.encodeURL(locationBo.getDistrict()));
        urlBuilder.append("&poi=").append(Utils.encodeURL(locationBo.getPoi()));
        // user must be non-null here because getCookie is called on it directly, whereas the other
        // two methods send a null cookie for a null user.
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(), user.getCookie(), null, null);
    }

    /**
     * 获取周围人
     * 
     * @param context
     * @param locationBo
     * @param user
     * @param pageSize
     * @param pageNo
     * @return
     */
    public static ClientRecvObject getPeopleNearby(Context context, LocationBo locationBo, User user, int pageSize, int pageNo) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(LOCATION_NEARBY);
        double latitude = locationBo.getLatitude() == null ? 0.0 : locationBo.getLatitude();
        double longitude = locationBo.getLongitude() == null ? 0.0 : locationBo.getLongitude();
        urlBuilder.append("latitude=").append(String.valueOf(latitude));
        urlBuilder.append("&longitude=").append(String.valueOf(longitude));
        urlBuilder.append("&province=").append(Utils.encodeURL(locationBo.getProvince()));
        urlBuilder.append("&city=").append(Utils.encodeURL(locationBo.getCity()));
        urlBuilder.append("&district=").append(Utils.encodeURL(locationBo.getDistrict()));
        urlBuilder.append("&poi=").append(Utils.encodeURL(locationBo.getPoi()));
        // pageSize and pageNo are not written into the URL; they are passed to getEntityBoList
        // together with the creator that builds each UserLocationBo.
        return TyClientDataUtils.getEntityBoList(context, urlBuilder.toString(), user == null ? null : user.getCookie(), pageSize, pageNo, UserLocationBo.ENTITY_CREATOR);
    }

    /**
     * 当前用户隐藏位置信息
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject delLocation(Context context, User user) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(LOCATION_DEL);
        // No location fields are sent, so the only input besides the path is the user's cookie,
        // which is null when user is null.
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(), user == null ? null : user.getCookie(), null, null);
    }
}
