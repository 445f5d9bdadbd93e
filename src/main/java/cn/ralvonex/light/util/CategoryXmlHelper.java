/*
 * Turns the app's bundled XML resources into in-memory lists: forum channels and modules, the
 * "more" page, share targets and the sliding menu. Every method uses the same pull-parser loop: an
 * initial next() moves off the document start, each START_TAG is checked by name and attributes,
 * and next() advances until END_DOCUMENT. The methods are independent and keep no state, except
 * getShareItemList, which caches parsed share lists per resource id in a shared map guarded by
 * synchronizing on that map. getShareItemListReal builds on that cache. Some methods pass parser
 * and IO errors to the caller, while others catch everything and return null.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.bo.BBSModuleBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumChannel;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MoreItem;
import cn.ralvonex.light.bo.SlidingMenuItem;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.util.ResUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 实现从xml中读取categoryList
 */
public class CategoryXmlHelper {

    /**
     * Element names in the category resource: a group element opens a channel and each item
     * element after it becomes one module.
     */
    private static final String TAG_NAME_CHANNEL = "group";
    private static final String TAG_NAME_CATEGORY = "item";

    /**
     * Builds a two-level list in which each group becomes a ForumChannel collecting the items that
     * follow it until the next group, so group A with items 1 and 2 then group B with item 3
     * yields [A{1,2}, B{3}].
     */
    public static List<Entity> getCategoryChannelList(Context context) throws XmlPullParserException, IOException {
        List<Entity> categoryListWithChannel = null;
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.categorys);
        // The first next() leaves the document start, and the loop then handles the current event
        // before advancing again, so the first real tag is not skipped.
        xrp.next();
        int eventType = xrp.getEventType();
        ForumChannel channel = null;
        ForumModule forumModule = null;
        categoryListWithChannel = new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xrp.getName();

                if (TAG_NAME_CHANNEL.equals(tagName)) {
                    String groupName = xrp.getAttributeValue(null, "name");
                    channel = new ForumChannel();
                    channel.setName(groupName);
                    channel.setList(new ArrayList<>());
                    // The channel is added to the result before its items are read, and later
                    // items are appended to its list in place.
                    categoryListWithChannel.add(channel);
                }
                if (TAG_NAME_CATEGORY.equals(tagName)) {
                    String categoryId = xrp.getAttributeValue(null, "id");
                    String categoryName = xrp.getAttributeValue(null, "name");
                    // Items that appear before any group have no channel to join and are dropped.
                    if (channel != null) {
                        forumModule = new ForumModule(categoryId, categoryName);
                        channel.getList().add(forumModule);
                    }
                }
            }
            eventType = xrp.next();
        }

        return categoryListWithChannel;
    }

    /**
     * 获取带所属栏目信息的版块信息
     *
     * @return categoryList
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static List<Entity> getCategoryModuleList(Context context) throws XmlPullParserException, IOException {
        // Produces a flat list of modules instead of a nested one, each stamped with the name of
        // the group that encloses it in the file.
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.categorys);
        xrp.next();
        int eventType = xrp.getEventType();
        List<Entity> categoryListWithChannel = new ArrayList<>();
        ForumModule category = null;
        // Holds the name of the last group seen, so group A with items 1 and 2 then group B with
        // item 3 gives [1(A), 2(A), 3(B)], and items before any group get a null channel name.
        String channelName = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xrp.getName();

                if (TAG_NAME_CHANNEL.equals(tagName)) {
                    channelName = xrp.getAttributeValue(null, "name");
                }
                if (TAG_NAME_CATEGORY.equals(tagName)) {
                    String categoryId = xrp.getAttributeValue(null, "id");
                    String categoryName = xrp.getAttributeValue(null, "name");

                    category = new ForumModule(categoryId, categoryName);
                    category.setChannelName(channelName);
                    categoryListWithChannel.add(category);
                }
            }
            eventType = xrp.next();
        }

        return categoryListWithChannel;
    }


    /**
     * Creates one instance of clazz per qualifying channel element in the given resource by
     * reflection, so clazz needs an accessible no-arg constructor or IllegalAccessException or
     * InstantiationException reaches the caller.
     */
    public static List<Entity> getForumModuleFromXml(Context context, Class<? extends ForumModule> clazz, int resId)
            throws XmlPullParserException, IOException, IllegalAccessException, InstantiationException {
        List<Entity> forumModules = null;
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(resId);
        xrp.next();
        int eventType = xrp.getEventType();
        forumModules = new ArrayList<>();
        ForumModule forumModule;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xrp.getName();
                // Attributes are read for every start tag before the tag name is checked, and
                // getAttributeIntValue falls back to 0 when contentlimit is absent.
                String actionName = xrp.getAttributeValue(null, "channel");
                int contentLimit = xrp.getAttributeIntValue(null, "contentlimit", 0);
                String id = xrp.getAttributeValue(null, "id");
                String icon = xrp.getAttributeValue(null, "icon");
                // Only channel elements with a non-empty id and a non-empty channel attribute
                // produce a module; the channel attribute serves only as this filter.
                if ("channel".equals(tagName) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(actionName)) {
                    forumModule = clazz.newInstance();
                    forumModule.setId(id);
                    // The content limit is applied only when clazz builds BBSModuleBo instances;
                    // other module types never see it.
                    if (forumModule instanceof BBSModuleBo) {
                        ((BBSModuleBo) forumModule).setContentLimitLength(contentLimit);
                    }
                    if (!TextUtils.isEmpty(icon)) {
                        // The icon attribute holds a resource name that ResUtils resolves to a
                        // drawable id.
                        forumModule.setIconResId(ResUtils.getDrawableId(context, icon));
                    }
                    // This extra next() reads the element's text as the module name; the event it
                    // consumes is not re-examined by the loop, and a channel element with no
                    // direct text leaves the name unset.
                    if (xrp.next() == XmlPullParser.TEXT) {
                        forumModule.setName(xrp.getText());
                    }
                    forumModules.add(forumModule);
                }
            }
            eventType = xrp.next();
        }

        return forumModules;
    }

    /**
     * 获取更多的中的item信息
     *
     * @param context
     * @return
     */
    public static Map<String, List<MoreItem>> getMoreItemList(Context context) {
        // Reads the more resource into a map from group name to that group's items; any failure is
        // printed and turns into a null return.
        try {
            Resources resources = context.getResources();
            XmlResourceParser xrp = resources.getXml(R.xml.more);
            xrp.next();
            int eventType = xrp.getEventType();
            List<MoreItem> moreItems = null;
            // LinkedHashMap keeps groups in file order; a repeated group name replaces the earlier
            // list, so only items after the latest occurrence remain under that name.
            Map<String, List<MoreItem>> map = new LinkedHashMap<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xrp.getName();
                    if ("group".equals(tagName)) {
                        String groupName = xrp.getAttributeValue(null, "name");
                        moreItems = new ArrayList<MoreItem>();
                        map.put(groupName, moreItems);
                    }
                    if ("item".equals(tagName)) {
                        String catId = xrp.getAttributeValue(null, "id");
                        // Title and icon attributes are resource names resolved through ResUtils
                        // into display text and a drawable id.
                        String text = ResUtils.getResourceText(context, xrp.getAttributeValue(null, "title"));
                        int iconId = ResUtils.getDrawableId(context, xrp.getAttributeValue(null, "icon"));
                        // Items before the first group have no list yet and are dropped.
                        if (moreItems != null) {
                            moreItems.add(new MoreItem(catId, text, iconId));
                        }
                    }
                }
                eventType = xrp.next();
            }
            return map;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取默认版块列表
     */
    public static List<Entity> getOffenCategoryList(Context context) throws XmlPullParserException, IOException {
        // Flat list of modules from the offencategorys resource; only item id and name are kept,
        // and any group elements are ignored.
        List<Entity> offencategoryList = null;
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.offencategorys);
        xrp.next();
        int eventType = xrp.getEventType();
        ForumModule category;
        offencategoryList = new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xrp.getName();
                if (TAG_NAME_CATEGORY.equals(tagName)) {
                    String categoryId = xrp.getAttributeValue(null, "id");
                    String categoryName = xrp.getAttributeValue(null, "name");
                    category = new ForumModule(categoryId, categoryName);
                    offencategoryList.add(category);
                }
            }
            eventType = xrp.next();
        }

        return offencategoryList;
    }

    /**
     * 获取bbs的分享版块列表
     */
    public static List<Entity> getPublicCategoryList(Context context) throws XmlPullParserException, IOException {
        // Same flat item parse as the default list, reading the public_category resource instead.
        List<Entity> publicCategoryList = null;
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.public_category);
        xrp.next();
        int eventType = xrp.getEventType();
        ForumModule category;
        publicCategoryList = new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xrp.getName();
                if (TAG_NAME_CATEGORY.equals(tagName)) {
                    String categoryId = xrp.getAttributeValue(null, "id");
                    String categoryName = xrp.getAttributeValue(null, "name");
                    category = new ForumModule(categoryId, categoryName);
                    publicCategoryList.add(category);
                }
            }
            eventType = xrp.next();
        }

        return publicCategoryList;
    }

    // 按资源id缓存已解析的分享列表
    private static final SparseArray<List<Entity>> mShareEntityList = new SparseArray<List<Entity>>();

    /**
     * 获取分享module
     *
     * @param context
     * @return
     */
    public static List<Entity> getShareItemList(Context context, int resid) {
        // The lock covers both the cache lookup and the parse, so the same id is never parsed and
        // stored twice at once; callers for other ids wait meanwhile.
        synchronized (mShareEntityList) {
            List<Entity> shareEntityList = mShareEntityList.get(resid);
            if (shareEntityList == null) {
                try {
                    Resources resources = context.getResources();
                    XmlResourceParser xrp = resources.getXml(resid);
                    xrp.next();
                    int eventType = xrp.getEventType();
                    shareEntityList = new ArrayList<>();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tagName = xrp.getName();
                            if ("item".equals(tagName)) {
                                String catId = xrp.getAttributeValue(null, "id");
                                String text = ResUtils.getResourceText(context, xrp.getAttributeValue(null, "title"));
                                // Each share item carries separate normal and night drawable ids,
                                // both looked up by resource name.
                                int iconId = ResUtils.getDrawableId(context, xrp.getAttributeValue(null, "normal"));
                                int nightIconId = ResUtils.getDrawableId(context, xrp.getAttributeValue(null, "night"));
                                shareEntityList.add(new ShareItem(text, catId, iconId, nightIconId));
                            }
                        }
                        eventType = xrp.next();
                    }
                    // Only a fully parsed list is cached, so after a failure nothing is stored,
                    // null is returned, and the next call parses again.
                    mShareEntityList.put(resid, shareEntityList);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // a copy: the share dialogs remove and append items on the list they get
            return new ArrayList<>(shareEntityList);
        }
    }

    public static List<ShareItem> getShareItemListReal(Context context, int resid) {
        // Narrows the copied list to ShareItem entries; a null from a failed parse becomes an
        // empty list, so callers never receive null here.
        List<Entity> entityList = getShareItemList(context, resid);
        List<ShareItem> shareList = new ArrayList<>();
        if (entityList != null) {
            for (Entity item : entityList) {
                if (item instanceof ShareItem) {
                    shareList.add((ShareItem) item);
                }
            }
        }
        return shareList;
    }

    // 获取侧滑列表中的item
    public static List<SlidingMenuItem> getSlidingMenuList(Context context) {
        // Flat list of sliding-menu items in file order, each with id, resolved title and icon id;
        // any failure prints the trace and returns null.
        try {
            Resources resources = context.getResources();
            XmlResourceParser xrp = resources.getXml(R.xml.slidingmenu_item);
            xrp.next();
            int eventType = xrp.getEventType();
            List<SlidingMenuItem> list = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xrp.getName();
                    if ("item".equals(tagName)) {
                        String catId = xrp.getAttributeValue(null, "id");
                        String text = ResUtils.getResourceText(context, xrp.getAttributeValue(null, "title"));
                        int iconId = ResUtils.getDrawableId(context, xrp.getAttributeValue(null, "icon"));

                        list.add(new SlidingMenuItem(catId, text, iconId));
                    }
                }
                eventType = xrp.next();
            }
            return list;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
