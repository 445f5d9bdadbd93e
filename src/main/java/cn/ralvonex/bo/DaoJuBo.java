/*
 * Describes one prop that is either parsed from JSON or built locally as one of two fixed
 * instances. The JSON constructor hands the object to parse, which fills the catalogue fields.
 * getFenDaoju builds a local prop with a bundled string name, a drawable icon, a fixed prop id and
 * a price of 100, and getRedpacketInstance builds one that has only an id and an animation
 * address. isCombo turns the stored int flag into a boolean.
 */
package cn.ralvonex.bo;

import android.content.Context;

import cn.ralvonex.R;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoJuBo extends Entity {

    private static final long serialVersionUID = -1346521202228911355L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject o) throws JSONException {
            return new DaoJuBo(o);
        }

    };
    private static final String JSON_UNIT = "unit";

    private static final int IS_COMBO = 1;

    public static final int RED_PACKET_PROP_ID = 91;

    public static final int FEN_DAOJU_PROP_ID = 2018;
    private static final int IS_LARGE_SHANG_PROP = 1;

    private String propName;

    private int iconResId;

    private boolean isFen;

    private int propId;

    private double price;

    private String mobileIconURL;

    private String iconURL;

    private String unit;

    private int status;

    private String animationURL;

    private int isCombo;

    private String defaultMsg;

    private int defaultNum;
    private int isLargeShangProp;

    public DaoJuBo() {
    }

    /**
     * Needs a Context only to resolve the name string resource; every other value is fixed, so two
     * calls return separate objects with the same content.
     */
    public static DaoJuBo getFenDaoju(Context context) {
        DaoJuBo fen = new DaoJuBo(true);
        fen.setPropName(context.getString(R.string.tyf_shang_name));
        fen.setPrice(100);
        return fen;
    }

    /**
     * The only constructor that sets isFen or iconResId, so JSON-parsed props and the red packet
     * instance keep isFen false and iconResId 0.
     */
    private DaoJuBo(boolean isFen) {
        this.isFen = isFen;
        iconResId = R.drawable.fen_daoju;
        propId = FEN_DAOJU_PROP_ID;
    }

    public String getAnimationURL() {
        return animationURL;
    }

    public int getDefaultNum() {
        return defaultNum;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconURL() {
        return iconURL;
    }

    /**
     * Returns the raw int; unlike isCombo it is not compared with IS_LARGE_SHANG_PROP, so callers
     * have to interpret the value themselves.
     */
    public int getLargeShangProp() {
        return isLargeShangProp;
    }

    public String getMobileIconURL() {
        return mobileIconURL;
    }

    public double getPrice() {
        return price;
    }

    public int getPropId() {
        return propId;
    }

    public String getPropName() {
        return propName;
    }

    public int getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public String getdefaultMsg() {
        return defaultMsg;
    }

    /**
     * Compares with IS_COMBO, which is 1, so any other stored value, including the 0 fallback
     * passed in parse, reads as false.
     */
    public boolean isCombo() {
        return isCombo == IS_COMBO;
    }

    public boolean isFen() {
        return isFen;
    }

    public void setAnimationURL(String animationURL) {
        this.animationURL = animationURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setMobileIconURL(String mobileIconURL) {
        this.mobileIconURL = mobileIconURL;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPropId(int propId) {
        this.propId = propId;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setdefaultMsg(String defaultMsg) {
        this.defaultMsg = defaultMsg;
    }

    public DaoJuBo(JSONObject o) {
        super();
        this.parse(o);
    }

    /**
     * The price is read from the JSON key shangAmount, not price; the last three fields use
     * org.json opt methods instead of JSONUtil, so a missing key gives "" from optString and 0
     * from optInt.
     */
    private void parse(JSONObject o) {
        unit = JSONUtil.getString(o, JSON_UNIT, "");
        status = JSONUtil.getInt(o, "status", 0);
        mobileIconURL = JSONUtil.getString(o, "mobileIconURL", "");
        price = JSONUtil.getDouble(o, "shangAmount", 0.0);
        propId = JSONUtil.getInt(o, "propId", 0);
        iconURL = JSONUtil.getString(o, "iconURL", "");
        propName = JSONUtil.getString(o, "propName", "");
        isCombo = JSONUtil.getInt(o, "isCombo", 0);
        isLargeShangProp = JSONUtil.getInt(o, "isLargeShangProp", 0);
        animationURL = o.optString("animationURL");
        defaultNum = o.optInt("defaultNum");
        defaultMsg = o.optString("defaultMsg");
    }

    /**
     * Sets only the prop id and the animation address; name, price and unit stay at their Java
     * defaults, and isCombo() returns false.
     */
    public static DaoJuBo getRedpacketInstance() {
        DaoJuBo rpDaoju = new DaoJuBo();
        rpDaoju.setPropId(RED_PACKET_PROP_ID);
        rpDaoju.setAnimationURL("http://static.tianyaui.com/global/dashang/images/propIcon/live/091.zip?v=1");
        return rpDaoju;
    }
}
