/*
 * Fetches one CollectedBlockSumBo from the configured service by appending a fixed path to the
 * service base URL. The request has no query parameters and no user cookie.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.CollectedBlockSumBo;
import cn.ralvonex.network.TyClientDataUtils;

public class CollectedBlockSumConnector {

    private static final String COLLECTED_BLOCK_SUM = "forumStand/getCollectedBlockSum";

    public static ClientRecvObject getCollectedBlockSum(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(COLLECTED_BLOCK_SUM);
        return TyClientDataUtils.getServerData(context, sb.toString(), null, CollectedBlockSumBo.ENTITY_CREATOR);
    }
}
