/*
 * Extends BuLuo with an optional pay setting and a reward record. parse reads both from JSON after
 * the inherited fields, and copyFromMicroBbs carries them along. Equality depends only on the id
 * string. The two nested classes hold column-name constants, and each also inherits _ID and _COUNT
 * from BaseColumns.
 */
package cn.ralvonex.light.bo;

import android.provider.BaseColumns;

import cn.ralvonex.bo.BuLuo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrobbsBo extends BuLuo {


    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsBo(json);
        }
    };
    private DashangBo dashang;
    private GroupItemPay itemPay;

    /**
     * Runs the BuLuo copy first, then copies the two extra references. The DashangBo and
     * GroupItemPay objects end up shared between both instances, not duplicated.
     */
    public void copyFromMicroBbs(MicrobbsBo microbbs) {
        super.copyFromMicroBbs(microbbs);
        this.itemPay = microbbs.itemPay;
        this.dashang = microbbs.dashang;
    }

    @Override
    public boolean equals(Object o) {
        // An instance equals itself even with a null id. Otherwise a null id makes it unequal to
        // everything, and two MicrobbsBo objects with equal id strings are equal whatever their
        // other fields hold.
        if (this == o) {
            return true;
        }
        String id = this.getId();
        if (id == null) {
            return false;
        }
        if (o instanceof MicrobbsBo) {
            MicrobbsBo bbs = (MicrobbsBo) o;
            return id.equals(bbs.getId());
        }
        return false;
    }

    public DashangBo getDashang() {
        return dashang;
    }

    public GroupItemPay getItemPay() {
        return itemPay;
    }

    @Override
    public void parse(@NonNull JSONObject json) throws JSONException {
        super.parse(json);
        // Each key is handled only when present. An explicit JSON null clears the field, an object
        // replaces it, and an absent key keeps the current value, which lets a partial object
        // update an existing instance.
        if (json.has("groupItemPayVO")) {
            // getJSONObject throws JSONException if the value is neither null nor an object.
            JSONObject itemPayJson = json.isNull("groupItemPayVO") ? null : json.getJSONObject("groupItemPayVO");
            itemPay = itemPayJson == null ? null : new GroupItemPay(itemPayJson);
        }
        if (json.has("dashang")) {
            JSONObject itemPayJson = json.isNull("dashang") ? null : json.getJSONObject("dashang");
            dashang = itemPayJson == null ? null : new DashangBo(itemPayJson);
        }
    }

    public void setDashang(DashangBo dashang) {
        this.dashang = dashang;
    }

    public void setItemPay(GroupItemPay itemPay) {
        this.itemPay = itemPay;
    }

    public MicrobbsBo() {

    }

    private MicrobbsBo(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Column names. Each value matches its constant name, except UPDATE_COUNT_SWITCHER, whose
     * value is "UPDATECOUNTSWITCH".
     */
    public class SecretMicrobbsColumnItems implements BaseColumns {
        public static final String USERID = "USERID";
        public static final String MEMBERCOUNT = "MEMBERCOUNT";
        public static final String ICONIMAGEURL = "ICONIMAGEURL";
        public static final String REPLYCOUNT = "REPLYCOUNT";
        public static final String NAME = "NAME";
        public static final String UNREADCOUNT = "UNREADCOUNT"; // 圈子未读数，多圈需要
        public static final String CATEGORYID = "CATEGORYID";
        public static final String CATEGORYDESC = "CATEGORYDESC";
        public static final String PERMISSION = "PERMISSION";
        public static final String CREATETIME = "CREATETIME";
        public static final String UPDATE_COUNT_SWITCHER = "UPDATECOUNTSWITCH";
        public static final String TIME_STAMP = "TIME_STAMP"; // 多圈的排列序
        public static final String ACTICLECOUNT = "ACTICLECOUNT"; // 文章数
        public static final String USERSTATE = "USERSTATE"; // 用户在这个多圈里的身份，是否是成员或创建者

        public static final String ARTICLETITLE = "ARTICLETITLE";
        public static final String ARTICLEID = "ARTICLEID";
        public static final String USERMEMBERS = "USERMEMBERS";
        public static final String FIRSTMODERATORID = "FIRSTMODERATORID";
        public static final String FIRSTMODERATORNAME = "FIRSTMODERATORNAME";

        /**
         * Private, so the class serves only for its constants.
         */
        private SecretMicrobbsColumnItems() {
        }
    }

    /**
     * Repeats most SecretMicrobbsColumnItems names and adds sort, block-state, location and
     * membership columns. LONGITUDE and LATITUDE hold lowercase values, unlike the rest.
     */
    public static class MicrobbsModuleColumnItems implements BaseColumns {
        public static final String SORTCODE = "SORTCODE";
        public static final String SORTNAME = "SORTNAME";
        public static final String USERID = "USERID";
        public static final String MEMBERCOUNT = "MEMBERCOUNT";
        public static final String ICONIMAGEURL = "ICONIMAGEURL";
        public static final String REPLYCOUNT = "REPLYCOUNT";
        public static final String NAME = "NAME";
        public static final String CATEGORYID = "CATEGORYID";
        public static final String CATEGORYDESC = "CATEGORYDESC";
        public static final String PERMISSION = "PERMISSION";
        public static final String CREATETIME = "CREATETIME";
        public static final String UPDATE_COUNT_SWITCHER = "UPDATECOUNTSWITCH";
        public static final String BLOCKSTATE = "BLOCKSTATE";
        public static final String TIME_STAMP = "TIME_STAMP"; // 多圈的排列序
        public static final String ACTICLECOUNT = "ACTICLECOUNT"; // 文章数
        public static final String FIRSTMODERATORNAME = "FIRSTMODERATORNAME";
        public static final String USERSTATE = "USERSTATE"; // 用户在这个多圈里的身份，是否是成员或创建者
        public static final String LONGITUDE = "longitude"; // 经度
        public static final String LATITUDE = "latitude"; // 纬度
        public static final String ISMEMBER = "ISMEMBER"; // 用户是否是多圈成员

        /**
         * Private, so the class serves only for its constants.
         */
        private MicrobbsModuleColumnItems() {
        }
    }


}
