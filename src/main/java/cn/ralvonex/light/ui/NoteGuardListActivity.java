/*
 * Lists the guards of a post, taken from an ArticleInfoBo passed as a Serializable extra under
 * PROTECTOR. When the extra is missing or of another type, it shows a toast and finishes, and the
 * list gets a null adapter. The shared empty view is shown when the list has no items, and night
 * mode changes restyle the bar, the background, the list and the empty view.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteGuardItemListAdapter;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;

import java.io.Serializable;

public class NoteGuardListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener{
    
    /**
     * Extra key; its value must be an ArticleInfoBo, and any other Serializable is treated as
     * missing.
     */
    public static final String PROTECTOR = "PROTECTOR";

    private UpbarView upbarView;
    
    private ListView mListView;
    
    private LinearLayout mainView;
    
    private View mEmptyView;
    
    private EmptyViewHelper mEmptyViewHelper;
    
    private ArticleInfoBo articleInfoBo;
    
    private NoteGuardItemListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_guardlist);
        Entity entity = null;
        // Both type checks must pass: first Entity, then ArticleInfoBo, or articleInfoBo stays
        // null.
        Serializable serialObj = getIntent().getSerializableExtra(PROTECTOR);
        if (serialObj != null && serialObj instanceof Entity) {
            entity = (Entity) serialObj;
        }
        if (entity != null && entity instanceof ArticleInfoBo) {
            articleInfoBo = (ArticleInfoBo) entity;
        }
        if (articleInfoBo == null) {
            Toast.makeText(NoteGuardListActivity.this, "获取守护神信息失败，请重试", Toast.LENGTH_SHORT).show();
            NoteGuardListActivity.this.finish();
        }
        // Views are still built after finish() is called, so later styling calls find non-null
        // views.
        initView();
        onNightModeChanged();
    }


    private void initView() {
        mainView = (LinearLayout) findViewById(R.id.main);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        // the activity is already finishing when no guard info was passed
        adapter = articleInfoBo == null ? null : new NoteGuardItemListAdapter(articleInfoBo.getProtectors(), this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        // The empty view is shown whenever the adapter has no items, as well as when it is null.
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        // Guards against being called before initView has run.
        if (mListView != null){
            mListView.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String tag) {
        if (index == 0) {
            finish();
        }
    }
}
