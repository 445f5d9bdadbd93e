/*
 * Picks the content adapter for a provider URI by its table name. A URI matches when its last
 * segment is the name or the name appears as an inner directory, so both .../userfriends and
 * .../userfriends/7 give a FriendContentAdapter. Tests run in a fixed order and the first match
 * wins; unknown paths give null, and each call builds a new adapter.
 */
package cn.ralvonex.twitter.data;

import android.content.Context;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

public final class TwitterContentAdapterFactoryHelper {

    public ContentAdapter getContentAdapter(final Context context, final Uri uri) {
        String lastSegment = uri.getLastPathSegment();
        String path = uri.getPath();
        if (lastSegment.equals("avatars") || path.contains("/avatars/")) {
            return new AvatarContentAdapter();
        }
        else if (lastSegment.equals("avatarnulls") || path.contains("/avatarnulls/")) {
            return new AvatarNullContentAdapter();
        }
        else if (lastSegment.equals("userfriends") || path.contains("/userfriends/")) {
            return new FriendContentAdapter();
        }
        else if (lastSegment.equals("userfollows") || path.contains("/userfollows/")) {
            return new FollowContentAdapter();
        }
        else if (lastSegment.equals("userrelations") || path.contains("/userrelations/")) {
            return new RelationContentAdapter();
        }
        else {
            return null;
        }
    }

}
