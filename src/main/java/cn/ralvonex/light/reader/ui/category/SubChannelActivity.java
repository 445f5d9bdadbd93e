/*
 * Shows one category channel: onCreate reads the Channel passed in the launching Intent, inflates
 * the layout, makes the back button finish the screen, then puts the channel's big name in the
 * title and hosts a SubChannelFragment in the content frame. The channel must be read before
 * initFragment runs, since the title and the fragment's arguments both come from it.
 */
package cn.ralvonex.light.reader.ui.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;

/**
 * 小说分类界面
 */
public class SubChannelActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers pass the Serializable Channel; onCreate reads it back
     * with getSerializableExtra.
     */
    public static final String EXTRA_CHANNEL = "channel";
    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout contentFrame;

    private AllCategoriesBean.DataBean.Channel channel;
    private SubChannelFragment subChannelFragment;

    //添加监听器
    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        contentFrame = (FrameLayout) findViewById(R.id.content);
    }

    private void initFragment() {
        tvTitle.setText(channel.getCat_bigname());
        // A fragment already in the content frame, as after the system recreates the activity, is
        // reused instead of building a new one, and its arguments are not set again.
        subChannelFragment = (SubChannelFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (subChannelFragment == null) {
            subChannelFragment = new SubChannelFragment();
            Bundle bundle = new Bundle();
            // The fragment reads this same "channel" key back in its initEventAndData.
            bundle.putSerializable("channel", channel);
            subChannelFragment.setArguments(bundle);
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.content, subChannelFragment);
        ft.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (AllCategoriesBean.DataBean.Channel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
        setContentView(R.layout.activity_subtype);
        assignViews();
        addListener();
        initFragment();
    }
}
