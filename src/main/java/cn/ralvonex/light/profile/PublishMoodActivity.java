/*
 * Lets the logged-in user write a short mood text, pick a mood from a popup and publish it.
 * initialView sets the initial mood and adds a text watcher, which enables the publish button only
 * while the trimmed text is non-empty and updates the count tip. publish runs
 * RalvonexAccountConnector.publishMood inside an RxJava Observable wrapped by a loading
 * transformer. On success it posts a LoadUserMoodEvent on the EventBus, opens the user's mood list
 * and finishes. The subscription is kept in disposable and disposed in onDestroy, so its consumers
 * get nothing after the screen is gone.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LoadUserMoodEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 发表心情
 */
public class PublishMoodActivity extends ActivityExBase implements View.OnClickListener, ChooseMoodPopupWindow.OnChooseMoodListener {

    ImageButton btnLeft;
    Button btnPublish;
    EditText etContent;
    TextView tvMoodCount;
    RelativeLayout layoutTop;
    LinearLayout layoutMood;
    ImageView ivMood;
    ConfigurationEx configuration;
    User loginUser;

    /**
     * Current mood text, prepended to the content when publishing and replaced by onChoose.
     */
    String mood;
    /**
     * Drawable resource of the current mood, shown in ivMood.
     */
    int icon;
    /**
     * Used only as the limit shown in the count tip; nothing in this class cuts or blocks longer
     * text.
     */
    int moodContentCount = 70;
    /**
     * Subscription from the latest publish, checked and disposed in onDestroy.
     */
    Disposable disposable;

    private void initialView() {
        btnPublish = (Button) findViewById(R.id.righttextbutton);
        btnPublish.setText(R.string.publish_mood);
        btnPublish.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content);

        btnLeft = (ImageButton) findViewById(R.id.leftbutton);
        btnLeft.setOnClickListener(this);
        layoutMood = (LinearLayout) findViewById(R.id.layout_mood);
        layoutMood.setOnClickListener(this);
        ivMood = (ImageView) findViewById(R.id.iv_mood);
        layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
        tvMoodCount = (TextView) findViewById(R.id.tv_mood_count);

        mood = UserMoodHelper.getInitMood();
        icon = UserMoodHelper.getIcon(mood);
        ivMood.setImageResource(icon);

        // Starts disabled; the watcher below turns it back on once the trimmed text is non-empty.
        setRightButtonClickable(false);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "  " trims to length 0, so the button is disabled; "hi " trims to 2, so
                // it is enabled and the tip shows 2 against 70.
                setRightButtonClickable(s.toString().trim().length() > 0);
                tvMoodCount.setText(String.format(getString(R.string.mood_count_tip), s.toString().trim().length(), moodContentCount));
            }
        });
        // Fills the tip once before any edit, since the watcher fires only on changes.
        tvMoodCount.setText(String.format(getString(R.string.mood_count_tip), etContent.getText().toString().trim().length(), moodContentCount));
    }

    private void publish() {
        String content = etContent.getText().toString().trim();
        // Second guard in case publish is reached while the trimmed text is empty.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        disposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                // Sends the mood followed by the untrimmed text, read again at subscription time.
                // So with " hi " typed, the server receives the mood plus " hi ".
                final ClientRecvObject result = RalvonexAccountConnector.publishMood(PublishMoodActivity.this, mood + etContent.getText().toString(), loginUser);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).compose(LoadingTransformer.applyLoading(this, getResources().getString(R.string.loading))).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@NonNull ClientRecvObject possible) throws Exception {
                // A null reply is dropped with no message.
                if (possible != null) {
                    if (possible.isSuccess()) {
                        // Success notifies EventBus subscribers, opens loginUser's mood list and
                        // closes this screen.
                        EventBus.getDefault().post(new LoadUserMoodEvent());
                        ActivityBuilder.startUserMoodListActivity(PublishMoodActivity.this, loginUser);
                        finish();
                    } else {
                        // On failure, the server's message is shown as a toast.
                        ContextUtils.showToast(PublishMoodActivity.this, possible.getMessage());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Any thrown error shows the generic server message.
                ClientMessageUtils.showServerMessage(PublishMoodActivity.this, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbutton:
                finish();
                break;
            case R.id.righttextbutton:
                publish();
                break;
            case R.id.layout_mood:
                ChooseMoodPopupWindow popupWindow = new ChooseMoodPopupWindow(this, this, mood);
                // The x offset centres the popup on layoutMood: a 300-wide popup over a 100-wide
                // layout gives -(300-100)/2 = -100. The y offset raises it by the layout's height.
                popupWindow.showAsDropDown(layoutMood, - (popupWindow.getWidth() - layoutMood.getMeasuredWidth()) / 2, -layoutMood.getMeasuredHeight(), Gravity.BOTTOM);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_mood);
        // Adds status-bar padding to the main layout, which must exist before the colours are
        // applied.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.layout_main));
        configuration = ApplicationController.getConfiguration(this);
        loginUser = LoginUserManager.getLoginUser(configuration);

        initialView();
        // Applies the current mode's colours once at startup; the views from initialView must
        // exist by then.
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        btnLeft.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
        layoutTop.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        findViewById(R.id.layout_main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        etContent.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        etContent.setHintTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));

        tvMoodCount.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
    }

    @Override
    public void onChoose(String m, int icon) {
        mood = m;
        this.icon = icon;
        ivMood.setImageResource(icon);
    }

    /**
     * Blue text when enabled and the grey style colour otherwise; setClickable decides whether
     * taps reach onClick.
     */
    public void setRightButtonClickable(boolean clickable) {
        if (clickable) {
            btnPublish.setTextColor(getResources().getColor(R.color.common_light_blue));
        } else {
            btnPublish.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        }
        btnPublish.setClickable(clickable);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard for the edit box before the screen pauses.
        ContextUtils.hideSoftInput(this, etContent);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
