/*
 * Shows a list of invite options read from an XML resource and opens the activity each option
 * names, passing along the microbbs object that came in the launching intent. onCreate reads that
 * object, builds the adapter, which parses the XML into FriendInviteItem entries up front, and
 * applies night-mode styling. Tapping a row reads its item back from the row's tag. Type 0 starts
 * the target with the microbbs data. Type 1 starts it for a result, and onActivityResult then
 * hands a returned URL with the expected prefix, together with the microbbs id, to
 * RalvonexUrlHandler.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.ContextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @function 邀请好友的界面
 */
public class FriendInviteActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Boolean extra key set on the intent for type-1 rows, so the started screen can tell it was
     * opened from this invite list.
     */
    public final static String FROMINVITEMICROBBS              = "from_invite_microbbs";
    /**
     * Only returned URLs that start with this prefix go to the URL handler; any other non-empty
     * URL shows a failure toast.
     */
    private static final String HTTP_PREFIX_USER_ADD_MICROBBS  = "http://www.forum.example/m/home.jsp?uid=";

    private final String        TAG                            = getClass().getSimpleName();
    private ConfigurationEx     configuration                  = null;
    private FriendInviteAdapter mFIAdapter;
    private LinearLayout        mMainView;
    private View                mTopLine;
    private ListView            mList;
    private MicrobbsBo          mMicrobbsBo;
    private UpbarView           mUpbarView;
    private RalvonexUrlHandler    mRalvonexUrlHandler;
    /**
     * Request code checked in onActivityResult, so results from any other request are ignored.
     */
    private final int           REQUESTCODE_INVITEADDMICROBBS = 1356;

    /*
     * 通过扫描二维码邀请加入微吧
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理二维码扫描的结果
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUESTCODE_INVITEADDMICROBBS) {// 二维码邀请加圈
                // If the url is null or empty, nothing happens, not even the failure toast.
                String url = data.getStringExtra("constant_webview_url");
                String microbbsId = mMicrobbsBo.getId();
                // URL 符合加入微吧的前缀时执行加圈操作
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(HTTP_PREFIX_USER_ADD_MICROBBS)) {
                        mRalvonexUrlHandler.handleInviteAddMicrobbsUrl(url,
                                microbbsId);
                    } else {
                        ContextUtils
                                .showToast(this,
                                        R.string.microbbs_invite_qrcode_failed);
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.friendinvite);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the launching intent to carry extras with a Serializable MicrobbsBo under
        // "constant_data". That object is forwarded to type-0 targets, and its id goes to the URL
        // handler.
        mMicrobbsBo = (MicrobbsBo) bundle.getSerializable("constant_data");
        mMainView = (LinearLayout) findViewById(R.id.main_view);
        mTopLine = findViewById(R.id.topline);
        mList = (ListView) findViewById(R.id.lv_main);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        // The adapter parses the XML resource synchronously in its constructor, so the list is
        // complete before it is attached.
        mFIAdapter = new FriendInviteAdapter(this, R.xml.friend_invite);
        mList.setAdapter(mFIAdapter);
        mList.setOnItemClickListener(this);

        // Must run after the views and the adapter are assigned, because it styles all of them and
        // calls notifyDataSetChanged on the adapter.
        onNightModeChanged();
        // 处理二维码扫描结果中的 url
        mRalvonexUrlHandler = new RalvonexUrlHandler(this, configuration);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // getView stores each row's FriendInviteItem as the view tag, which is how the clicked
        // option is recovered here without looking up the position.
        FriendInviteAdapter.FriendInviteItem friendInviteItem = (FriendInviteAdapter.FriendInviteItem) view
                .getTag();
        Intent intent = new Intent();
        // Rows with no className do nothing, and types other than 0 and 1 start nothing either.
        if (!TextUtils.isEmpty(friendInviteItem.className)) {
            intent.setClassName(this, friendInviteItem.className);
            switch (friendInviteItem.type) {
                case 0://私聊邀请给好友
                    intent.putExtra("constant_data", mMicrobbsBo);
                    startActivity(intent);
                    break;
                case 1://二维码邀请加圈
                    //进入二维码扫描
                    intent.putExtra(FROMINVITEMICROBBS, true);
                    startActivityForResult(intent, REQUESTCODE_INVITEADDMICROBBS);
                    break;
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mMainView.setBackgroundResource(StyleUtils
                .getMicrobbsInfoBg(this));
        mTopLine.setBackgroundResource(StyleUtils.getListDivRes(this));
        mList.setBackgroundResource(StyleUtils.getMicrobbsItemBg(this));
        // Replacing the divider resets the divider height to the drawable's own height, so the
        // 1-pixel height is set again after it.
        mList.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        mList.setDividerHeight(1);
        // Redraws the rows so getView applies the row background and text colours for the current
        // mode.
        mFIAdapter.notifyDataSetChanged();
    }

    private class FriendInviteAdapter extends BaseAdapter {

        private final ArrayList<FriendInviteItem> items    = new ArrayList<FriendInviteAdapter.FriendInviteItem>();
        private final Context                     mContext;

        public FriendInviteAdapter(Context context, int xmlRes) {
            mContext = context;
            loadResourceId(xmlRes);
        }

        /**
         * Walks the XML with a pull parser. Each FriendInvite start tag becomes one item, in
         * document order, with its attributes read through the FriendInvite styleable. A missing
         * type defaults to 0, and a missing icon to 0. A parse error, an I/O error or a runtime
         * exception ends the loop, and the items added so far are kept.
         */
        private void loadResourceId(int xmlRes) {
            try {
                XmlResourceParser parser = mContext.getResources().getXml(
                        xmlRes);
                // The attribute set reads from the parser's current position, so it gives the
                // attributes of whichever tag the loop is on.
                AttributeSet attrs = Xml.asAttributeSet(parser);
                int caseType = 0;
                while ((caseType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                    if (caseType == XmlResourceParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName.equals("FriendInvite")) {
                            FriendInviteItem item = new FriendInviteItem();
                            TypedArray a = mContext.obtainStyledAttributes(attrs,
                                    R.styleable.FriendInvite);
                            item.className = a.getString(
                                    R.styleable.FriendInvite_className);
                            item.title = a.getString(
                                    R.styleable.FriendInvite_title);
                            item.type = a.getInteger(
                                    R.styleable.FriendInvite_type, 0);
                            item.description = a.getString(
                                    R.styleable.FriendInvite_description);
                            item.iconResId = a.getResourceId(
                                    R.styleable.FriendInvite_icon, 0);
                            items.add(item);
                            // Recycled only after every attribute has been copied into the item.
                            a.recycle();
                        }
                    }
                }
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. Content, colours and the tag are set on every
         * call, so a reused row never keeps the previous item's text, icon or styling.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.friendinvite_item,null);
            } 
            FriendInviteItem friendInviteItem = (FriendInviteItem) items.get(position);
            View rootView = convertView.findViewById(R.id.ll_mainview);
            ImageView iconView = convertView.findViewById(R.id.iv_titleicon);
            iconView.setBackgroundResource(friendInviteItem.iconResId);
            TextView titleView = convertView.findViewById(R.id.tv_item);
            TextView descriptionView = convertView.findViewById(R.id.tv_description);
            titleView.setText(friendInviteItem.title);
            descriptionView.setText(friendInviteItem.description);
            rootView.setBackgroundResource(StyleUtils
                    .getInviteFriendListItemBgRes(mContext));
            titleView.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            descriptionView.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
            // Tag read back by onItemClick to find the chosen option.
            convertView.setTag(friendInviteItem);
            return convertView;
        }

        /**
         * Holds one XML entry; type selects how onItemClick launches className.
         */
        class FriendInviteItem {
            String className;
            String title;
            int    type;
            String description;
            int    iconResId;
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String value) {
        // 0: 左侧返回按钮
        if (buttonIndex == 0) {
            // Index 0 is the back button; other indexes are ignored.
            finish();
        }

    }
}
