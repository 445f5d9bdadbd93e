/*
 * VIP membership state parsed from either of two JSON shapes. One is a server shape with
 * "currentTime" and a nested "vipInfo" object. The other is a flat shape with isVip, isOver,
 * isReaded and availableTime, the same keys toJson writes. In the server shape isOver is derived
 * rather than read. The JSON constructor prints and swallows JSONException, so a failure keeps any
 * fields set before the error.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoBo extends Entity implements JsonParsable {
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, which fits in int arithmetic
     * before it is widened to long.
     */
    private final static long WARN_TIME = 3 * 24 * 60 * 60 * 1000;

    private static final long serialVersionUID = 3482676802216204771L;
    private boolean isVip;
    private boolean isOver;
    private boolean isReaded;
    private long availableTime;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new VipInfoBo(obj);
        }
    };

    public VipInfoBo() {

    }

    public VipInfoBo(JSONObject json) {
        try {
            parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getAvailableTime() {
        return availableTime;
    }

    public boolean isOver() {
        return isOver;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public boolean isVip() {
        return isVip;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        if (json.has("currentTime")) {
            // currentTime and availableTime are subtracted directly, so both must share
            // WARN_TIME's unit.
            final long currentTime = json.getLong("currentTime");
            if (json.has("vipInfo")) {
                final JSONObject item = json.getJSONObject("vipInfo");
                if (item == null) {
                    return;
                }
                if (item.has("isVas")) {
                    // isVip becomes true only when "isVas" equals "1". Any other value sets it
                    // false.
                    isVip = item.getString("isVas").equals("1");
                }
                // availableTime and isOver are read only for VIPs. Otherwise they keep their prior
                // values.
                if (isVip) {
                    if (item.has("availableTime")) {
                        availableTime = item.getLong("availableTime");
                        // Example: availableTime 1,000,000,000 minus currentTime 800,000,000 is
                        // 200,000,000, below 259,200,000, so isOver is true. An already expired
                        // membership gives a negative difference and is also true.
                        long diffTime = availableTime - currentTime;
                        isOver = diffTime < WARN_TIME;
                    }
                }
            }
        } else {
            // The flat shape reads the other flags only when "isVip" is present. isReaded is set
            // only in this branch.
            if (json.has("isVip")) {
                isVip = json.getBoolean("isVip");
                if (json.has("isOver")) {
                    isOver = json.getBoolean("isOver");
                }
                if (json.has("isReaded")) {
                    isReaded = json.getBoolean("isReaded");
                }
                if (json.has("availableTime")) {
                    availableTime = json.getLong("availableTime");
                }
            }
        }
    }

    public void setAvailableTime(long availableTime) {
        this.availableTime = availableTime;
    }

    public void setOver(boolean isOver) {
        this.isOver = isOver;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("isVip", isVip);
        json.put("isOver", isOver);
        json.put("isReaded", isReaded);
        json.put("availableTime", availableTime);
    }

}
