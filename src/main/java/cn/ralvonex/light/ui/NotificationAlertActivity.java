/*
 * A dialog-styled screen that warns the user that system notifications are turned off. It offers
 * two choices: stop showing this warning, which sets a flag in the app configuration, or open the
 * system notification settings. Its panel, dividers and text colors are picked from the saved
 * night-mode setting when the screen is created.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.notify.OpenNotifyUtils;

public class NotificationAlertActivity extends Activity implements View.OnClickListener {
	/**
	 * App configuration that stores the flag set by the first button.
	 */
	private ConfigurationEx mConfiguration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfiguration = ApplicationController.getConfiguration(this);
		// The title bar is removed before setContentView, since Android only allows window
		// features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background, so only the rounded dialog panel drawn by the
		// layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.ralvonex_custom_dialog);
		LinearLayout layout = (LinearLayout) findViewById(R.id.parentPanel);
		Button btnSkipAllNotification = (Button) findViewById(R.id.button1);
		Button btnSetNotificationSetting = (Button) findViewById(R.id.button2);
		View div1 = findViewById(R.id.div1);
		View div2 = findViewById(R.id.div2);
		View div3 = findViewById(R.id.div3);
		TextView txtTitle = (TextView) findViewById(R.id.textViewTitle);
		RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
				.loadUserConfig(this, RalvonexUserConfigurationImpl.class);
		// Falls back to day colors when no user configuration can be loaded.
		boolean night = false;
		if (configuration != null) {
			night = configuration.isNightMode();
		}
		layout.setBackgroundResource(night ? R.drawable.ralvonex_dialog_bg_night : R.drawable.ralvonex_dialog_bg_day);
		int color = getResources().getColor(night ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color);
		div1.setBackgroundColor(color);
		div2.setBackgroundColor(color);
		div3.setBackgroundColor(color);
		btnSkipAllNotification.setBackgroundResource(night ? R.drawable.btn_transparency_night_selector
				: R.drawable.btn_transparency_day_selector);
		btnSkipAllNotification.setTextColor(getResources().getColor(night ? R.color.text_white : R.color.text_black));
		btnSkipAllNotification.setText(R.string.no_alert_notification_disable);
		
		// Written with a negated test, but this still gives the night selector at night, the same
		// as the first button.
		btnSetNotificationSetting.setBackgroundResource(!night ? R.drawable.btn_transparency_day_selector
				: R.drawable.btn_transparency_night_selector);
		// The confirm button keeps the same light blue text in both themes.
		btnSetNotificationSetting.setTextColor(getResources().getColor(R.color.common_light_blue));
		btnSetNotificationSetting.setText(R.string.enable_notification);
		
		txtTitle.setTextColor(getResources().getColor(!night ? R.color.text_black : R.color.text_white));
		txtTitle.setText(R.string.notification_disable_alert);
		btnSkipAllNotification.setOnClickListener(this);
		btnSetNotificationSetting.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// finish() only asks for the activity to close, so the switch below still runs.
		finish();
		
		switch(v.getId()) {
		case R.id.button1:
			// Stores the choice that this warning should no longer be shown.
			mConfiguration.setNoAlertNotificationDisable(true);
			
			break;
		case R.id.button2:
			OpenNotifyUtils.getInstance().toSystemSettingView(this);
			break;
		}
		
		
	}
}
