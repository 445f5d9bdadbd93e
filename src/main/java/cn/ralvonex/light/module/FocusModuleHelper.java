/*
 * Fetches the module configuration on a new thread and stores the focus and page module lists in
 * ConfigurationEx. From the focus list it also sets the splash ad rate and the FirstVisitStock
 * flag. It then tells the optional Handler the outcome: message 1 on success, or 0 when the reply
 * is null or not successful. The lists are updated only when they are present in the reply.
 */
package cn.ralvonex.light.module;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.FindModuleList;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.network.FocusConnector;

import java.util.List;

public class FocusModuleHelper {

    /**
     * Sent on success; failure sends the plain what value 0.
     */
    public static final int GET_FOCUS_SCUESS = 1;

    public static  void getFocusModule(final Context context, final Handler handler) {
        // The network call and the configuration writes run on this thread, not on the caller's.
        new Thread(() -> {
            ClientRecvObject recv = FocusConnector.getFindModule(context);
            if (recv != null && recv.isSuccess()) {
                FindModuleList list = (FindModuleList) recv.getClientData();
                List<Entity> focusModuleList = list.getFocusModuleList();
                List<Entity> pageFocusModuleList = list.getPageModuleList();
                ConfigurationEx configuration = ApplicationController.getConfiguration(context);

                //更新模块配置信息
                if (focusModuleList != null) {
                    configuration.setFocusModules(focusModuleList);
                    // 设置开屏中插广点概率
                    for (Entity entity : focusModuleList) {
                        FindModule module = (FindModule) entity;
                        // Only the first module matching both the type and the column is used; the
                        // break stops the loop even when its category id is not numeric.
                        if (module.getType().equals("\u8bdd\u9898") && module.getColumn().equals("\u6d3b\u52a8")) {
                            String id = module.getCategroyId();
                            // Only all-digit ids are parsed; for example, "30" sets the rate to
                            // 30, while an empty id or "3a" leaves the rate unchanged.
                            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                                SwitchConfig.get().setSplashAdvRate(Integer.parseInt(id));
                            }
                            break;
                        }
                    }
                    // 判断是否需要股票关注模块
                    boolean isfirstVisitStock = configuration.isFirstVisitPage("FirstVisitStock");
                    if (isfirstVisitStock && focusModuleList != null && focusModuleList.size() > 0) {
                        configuration.setFirstVisitPage("FirstVisitStock", false);
                        for (Entity entity : focusModuleList) {
                            if (entity instanceof FindModule) {
                                if (((FindModule) entity).getName().equals(context.getString(R.string.wallet_list_shares))) {
                                    configuration.setFirstVisitPage("FirstVisitStock", true);
                                    break;
                                }
                            }
                        }
                    }
                }

                //更新页面模块配置信息
                if (pageFocusModuleList != null) {
                    configuration.setPageFocusModules(pageFocusModuleList);
                }

                // The message is sent after the configuration writes, so a receiver reads the
                // updated modules.
                if (handler != null) {
                    handler.sendEmptyMessage(GET_FOCUS_SCUESS);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
