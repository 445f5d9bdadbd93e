/*
 * Chooses the ContentAdapter that serves a given content URI. The Twitter helper is asked first.
 * If it returns null, the URI is tested against each adapter's PATH in a fixed order, and the
 * first match creates a new adapter. If nothing matches, the base factory decides.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.data.ContentAdapterFactory;
import cn.ralvonex.twitter.data.TwitterContentAdapterFactoryHelper;

public final class RalvonexContentAdapterFactory extends ContentAdapterFactory {
    /**
     * One helper per factory instance, reused across calls.
     */
    private final TwitterContentAdapterFactoryHelper twitterContentAdapterFactoryHelper = new TwitterContentAdapterFactoryHelper();
    
    @Override
    protected ContentAdapter getContentAdapter(Context context, Uri uri) {
        // getLastPathSegment returns null for a URI with no path segments, so the path.equals
        // tests below need a URI with at least one segment.
        String path = uri.getLastPathSegment();
        String pathstring = uri.getPath();
        
        // A non-null result from the helper takes precedence over every test below.
        ContentAdapter contentAdapter = twitterContentAdapterFactoryHelper.getContentAdapter(context, uri);
        if (contentAdapter != null) {
            return contentAdapter;
        }
        
        if (path.equals(ModuleMainContentAdapter.PATH) || pathstring.contains("/" + ModuleMainContentAdapter.PATH)) {
            return new ModuleMainContentAdapter();
        } else if (path.equals(ModuleCollectContentAdapter.PATH) || pathstring.contains("/" + ModuleCollectContentAdapter.PATH)) {
            return new ModuleCollectContentAdapter();
        } else if (path.equals(MicrobbsModuleContentAdapter.PATH) || pathstring.contains("/" + MicrobbsModuleContentAdapter.PATH)) {
            return new MicrobbsModuleContentAdapter();
        } else if (path.equals(MicrobbsOwnerContentAdapter.PATH) || pathstring.contains("/" + MicrobbsOwnerContentAdapter.PATH)) {
            return new MicrobbsOwnerContentAdapter();
        } else if (path.equals(MicrobbsTagContentAdapter.PATH) || pathstring.contains("/" + MicrobbsTagContentAdapter.PATH)) {
            return new MicrobbsTagContentAdapter();
        } else if (path.equals(SecretMicrobbsContentAdapter.PATH) || pathstring.contains("/" + SecretMicrobbsContentAdapter.PATH)) {
            return new SecretMicrobbsContentAdapter();
        } else if (path.equals(PushContentAdapter.PATH) || pathstring.contains("/" + PushContentAdapter.PATH)) {
            return new PushContentAdapter();
        } else if (path.equals(NewMicrobbsContentAdapter.PATH) || pathstring.contains("/" + NewMicrobbsContentAdapter.PATH)) {
            return new NewMicrobbsContentAdapter();
        } else if (path.equals(BlogContentAdapter.PATH) || pathstring.contains("/" + BlogContentAdapter.PATH)) {
            return new BlogContentAdapter();
        } else if (path.equals(MarkupUpdatePromptContentAdapter.PATH) || pathstring.contains("/" + MarkupUpdatePromptContentAdapter.PATH)) {
            return new MarkupUpdatePromptContentAdapter();
        } else if (path.equals(BlogInfoContentAdapter.PATH) || pathstring.contains("/" + BlogInfoContentAdapter.PATH)) {
            return new BlogInfoContentAdapter();
        } else if (path.equals(OrderBlogInfoContentAdapter.PATH) || pathstring.contains("/" + OrderBlogInfoContentAdapter.PATH)) {
            return new OrderBlogInfoContentAdapter();
        } else if (path.equals(UserActionForNoteAdapter.PATH) || pathstring.contains("/" + UserActionForNoteAdapter.PATH)) {
            return new UserActionForNoteAdapter();
        }
        // No PATH matched, so the base ContentAdapterFactory handles the URI.
        return super.getContentAdapter(context, uri);
    }
}
