/*
 * Wraps three red-packet calls on the hongbao_api_url service: querying a packet's detail, placing
 * an order to send one, and grabbing one. Each builds an "api/call.do?method=" URL that includes
 * platform=android. It takes the cookie from the given User when that is non-null and otherwise
 * sends none, then passes the URL to TyClientDataUtils. Only sending posts a form, and that form's
 * sole entry is the pay password.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.bo.LiveRedpacketDetail;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LiveRedpacketConnector {

    /**
     * These constants hold the remote method names appended after method=.
     */
    private static final String getDetailHongBaoByHbCodeAndCreateTimeAndSerial = "hongbao.query.getDetailHongBaoByHbCodeAndCreateTimeAndSerial";
    private static final String sendRedpacket = "hongbao.hbBuyOrder.placeOrder";
    private static final String grabHongBao = "hongbao.base.grabHongBao";

    public static ClientRecvObject getDetailHongBaoByHbCodeAndCreateTimeAndSerial(Context context, User user,
                                                                                  String hbCode, long createTime, int serial) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.hongbao_api_url) + "api/call.do?method=");
        sb.append(getDetailHongBaoByHbCodeAndCreateTimeAndSerial);
        sb.append("&hbCode=" + hbCode);
        sb.append("&platform=android");
        // A createTime of zero means the parameter is left out entirely.
        if (createTime != 0) {
            sb.append("&createTime=" + createTime);
        }
        // serial is sent under the parameter name pageSize.
        sb.append("&pageSize=" + serial);
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context,
                sb.toString(), userCookie, LiveRedpacketDetail.ENTITY_CREATOR);
    }

    public static ClientRecvObject sendRedpacket(Context context, User user, String content,
                                                 String mure_id, String payPwd, double amount, int num, boolean payFree, boolean isLive,
                                                 boolean islater, User toUser) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.hongbao_api_url) + "api/call.do?method=");
        sb.append(sendRedpacket);
        // The description is URL-encoded through Utils before it is appended; the parameter
        // variable is overwritten with the encoded text.
        content = Utils.encodeURL(content);
        sb.append("&hbDesc=" + content);
        // isLive picks hbType, merId and rules together, and islater independently picks
        // settleType and payChannel; for example, isLive true with islater false appends
        // "&hbType=2&merId=live&rules=8&settleType=1&payChannel=6".
        if (isLive) {
            sb.append("&hbType=2");
            sb.append("&merId=live");
            sb.append("&rules=8");
        } else {
            sb.append("&hbType=1");
            sb.append("&merId=msg");
            sb.append("&rules=7");
        }
        if (islater) {
            sb.append("&settleType=3");
            sb.append("&payChannel=11");
        } else {
            sb.append("&settleType=1");
            sb.append("&payChannel=6");
        }

        sb.append("&merMark=" + mure_id);
        // amount is a double concatenated as-is, so 5 is sent as "5.0".
        sb.append("&initAmount=" + amount);
        sb.append("&initCount=" + num);
        sb.append("&platform=android");
        Map<String, String> params = new HashMap<String, String>();
        params.put("payPwd", payPwd);
        // The boolean is appended as the literal text true or false.
        sb.append("&isSetNoPaymentPwd=" + payFree);

        // A recipient is added only for non-live packets that have a target user; the name is
        // encoded and the id is appended raw.
        if (!isLive && toUser != null) {
            sb.append("&toUserId=" + toUser.getLoginId());
            sb.append("&toUserName=" + Utils.encodeURL(toUser.getUserName()));
        }
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Posted through postEntityList with null as the entity creator, unlike the other two
        // calls.
        return TyClientDataUtils.postEntityList(context, sb.toString(), userCookie, params, null);
    }


    public static ClientRecvObject grabRedpacket(Context context, User user, String mure_id) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.hongbao_api_url) + "api/call.do?method=");
        sb.append(grabHongBao);
        // The packet code argument is sent as hbCode.
        sb.append("&hbCode=" + mure_id);
        sb.append("&platform=android");
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerDataAll(context, sb.toString(), userCookie, LiveRedpacket.ENTITY_CREATOR);
    }
}
