/*
 * Shows the login prompt row in a list. initView inflates the row layout into this view and finds
 * its text view, and bindView restyles the row for the current theme.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * 登录提示.
 */
public class PreferLoginView extends BaseConverView {
    private TextView mLoginView;
    private static final String TAG = PreferLoginView.class.getSimpleName();

    private Context context;
    private ConfigurationEx configuration;

    public PreferLoginView(Context context, ConfigurationEx configuration) {
        super(context);
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void bindView(Entity entity, int index) {
        // The entity and index are ignored; binding only reapplies the section background and text
        // colour. It therefore depends on initView having already set mLoginView.
        setBackgroundResource(StyleUtils.getSectionLine(context));
        mLoginView.setTextColor(getResources().getColor(StyleUtils.getMyTabTextRes(context)));
    }

    @Override
    protected void initView(Context paramContext) {
        LayoutInflater.from(paramContext).inflate(R.layout.prefer_login_item, this, true);
        mLoginView = findViewById(R.id.tv_login);
    }
}
