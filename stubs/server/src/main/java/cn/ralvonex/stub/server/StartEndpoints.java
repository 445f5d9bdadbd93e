/*
 * Stand-in for the app's server (see README): not the real service. What the app asks at start
 * and on the splash screen: the splash plan and the switch config; the Discover tab's modules.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code mobileFestival/festivalStand?resolution=WxH} (SplashPlanConnector.getPlan → SplashPlan):
 * festival, updateSoft, regType, ngbEnable and pic[{pic, beginTime, endTime, festivalId}]; no
 * festival images are kept, so pic is empty.</li>
 * <li>{@code I/app/switch/index.shtml} (DiamondConnector.getZuanSwitch → Diamond): the feature
 * switches and the splash ad config. The app writes this URL out in full
 * (https://k.portal.example/I/app/switch/index.shtml); the setting that replaces that host points
 * it here, keeping the path.</li>
 * <li>{@code mobileModule/getModule} (FocusConnector.getFindModule → FindModuleList): list, the
 * Discover tab's modules.</li>
 * </ul>
 */
final class StartEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("mobileFestival/festivalStand", StartEndpoints::splashPlan);
        routes.add("I/app/switch/index.shtml", StartEndpoints::switches);
        routes.add("mobileModule/getModule", ex -> Reply.ok(Json.obj("list", ex.state().setting("discover.modules"))));
    }

    private static Reply splashPlan(Exchange ex) {
        Map<String, Object> plan = ex.state().settings("splash.");
        List<Object> pics = new ArrayList<>();
        plan.put("pic", pics);
        return Reply.ok(plan);
    }

    private static Reply switches(Exchange ex) {
        return Reply.ok(ex.state().settings("switch."));
    }
}
