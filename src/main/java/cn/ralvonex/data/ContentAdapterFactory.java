/*
 * Chooses the table adapter for an incoming content URI by looking at its path. A branch matches
 * when the last path segment equals the table's path name, or when the path contains that name as
 * a complete segment followed by more of the path, as in a URI for a single row id. Branches are
 * tried from top to bottom and the first match wins. A URI that matches none of them throws
 * IllegalArgumentException. A new adapter is created on each call.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.net.Uri;

public class ContentAdapterFactory {

    protected ContentAdapter getContentAdapter(final Context context, Uri uri) {
        ContentAdapter result = null;
        // All comparisons are case-sensitive, so a last segment of "traffics" does not match the
        // PATH value "TRAFFICS".
        String lastUriPath = uri.getLastPathSegment();
        String path = uri.getPath();
        // Because earlier branches win, a path naming several tables goes to the first one
        // checked. Example: "/modules/3/historys" ends in "historys", but it contains "/modules/"
        // and is checked first, so it yields a ModuleContentAdapter.
        if (lastUriPath.equals("users") || path.contains("/users/")) {
            result = new UserContentAdapter();
        } else if (lastUriPath.equals("modulegroups")
                || path.contains("/modulegroups/")) {
            result = new ModuleGroupContentAdapter();
        } else if (lastUriPath.equals("modules") || path.contains("/modules/")) {
            result = new ModuleContentAdapter();
        } else if (lastUriPath.equals("historycounts")) {
            result = new HistoryCountContentAdapter();
        } else if (lastUriPath.equals("historys") || path.contains("/historys/")) {
            result = new HistoryContentAdapter();
        } else if (lastUriPath.equals("modulehistorys") || path.contains("/modulehistorys/")) {
            result = new ModuleHistoryContentAdapter();
        } else if (lastUriPath.equals("pages") || path.contains("/pages/")) {
            result = new PageContentAdapter();
        } else if (lastUriPath.equals("plans") || path.contains("/plans/")) {
            result = new SplashPlanContentAdapter();
        } else if (lastUriPath.equals(ConfigContentAdapter.PATH) || path.contains("/" + ConfigContentAdapter.PATH + "/")) {
            result = new ConfigContentAdapter();
        } else if (lastUriPath.equals("userInfos") || path.contains("/userInfos/")) {
            result = new UserInfoContentAdapter();
        } else if (lastUriPath.equals("drafts") || path.contains("/drafts/")) {
            result = new DraftContentAdapter();
        } else if (lastUriPath.equals("imcontacts") || path.contains("/imcontacts/")) {
            result = new IMContactContentAdapter();
        } else if (lastUriPath.equals("immessages")
                || path.contains("/immessages/")) {
            result = new IMContactMsgContentAdapter();
        } else if (lastUriPath.equals("useraccounts")
                || path.contains("/useraccounts/")) {
            result = new UserAccountContentAdapter();
        } else if (lastUriPath.equals(ApiTrafficStatisticContentAdapter.PATH)
                || path.contains("/" + ApiTrafficStatisticContentAdapter.PATH + "/")) {
            result = new ApiTrafficStatisticContentAdapter();
        } else if (lastUriPath.equals(AppTrafficStatisticContentAdapter.PATH)
                || path.contains("/" + AppTrafficStatisticContentAdapter.PATH + "/")) {
            result = new AppTrafficStatisticContentAdapter();
        } else {
            // Reached when no segment matches; the message includes the full URI.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }
}
