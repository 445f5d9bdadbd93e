/*
 * Wraps one int flag read from the JSON key isNewDevice.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否新设备：isNewDevice 为 0 表示旧设备
 */
public class NewDeviceBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NewDeviceBo(json);
        }
    };

    /**
     * Kept as an int rather than a boolean; any non-zero value is left for callers to interpret.
     */
    private int isNewDevice;

    public NewDeviceBo() {
    }

    public NewDeviceBo(JSONObject json) throws JSONException {
        // 0 is the passed default and, by the class comment, means an old device, so a response
        // that falls back on it counts as an old device.
        isNewDevice = JSONUtil.getInt(json, "isNewDevice", 0);
    }

    public int getIsNewDevice() {
        return isNewDevice;
    }

    public void setIsNewDevice(int isNewDevice) {
        this.isNewDevice = isNewDevice;
    }
}
