/*
 * Collects a paid message for one contact, made of text, a single picture or a single voice
 * recording plus a price, and sends it to the server. The contact's id and name come from the
 * launching intent. Picture and voice are mutually exclusive: choosing a picture clears any
 * recording, and finishing a recording clears any picture. The flags hasPicture and hasVoice
 * decide the send path in sendMsg, with picture checked first. Media is uploaded first and its
 * returned id is then passed to sendMessageNew; the activity finishes only when the final result
 * reports success.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessagePayPicture;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.EmotionViewFlowAdapter;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.view.VoiceRecordButton;
import cn.ralvonex.light.widget.ExViewFlow;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.twitter.util.EmotionUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.taptwo.android.widget.CircleFlowIndicator;

/**
 * 付费信息发送界面
 */
public class MessagePaySendActivity extends ActivityExBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, VoiceRecordButton.OnAudioPostMessageListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Read from the application controller in onCreate before super.onCreate, and later used to
     * look up the logged-in user and to build the picture helper.
     */
    private ConfigurationEx configuration;
    /**
     * Target user id from the "constant_userid" extra; 0 means the extra was absent, and onCreate
     * then finishes without building the UI.
     */
    private int contactorId;
    private String contactorName;
    private ExViewFlow emotionViewFlow;
    private AudioLocalManager mAudioLocalManager;
    private AudioManager mAudioManager;
    private ImageButton voiceBtn, emotionBtn, pictureBtn;
    private TextView picturePtTv;
    private ImageView voicePtTv;
    private RelativeLayout sendVioceLayout;
    private EditText sendContentET;
    private EditText priceEt;
    private VoiceRecordButton sendVioceViewBtn;
    private TextView sendVoiceTipTv;
    private RelativeLayout rlEmotionLayout;
    private boolean hasVoice = false;// 判断是否有录音
    private String voicePath;
    private int voiceTime;
    /**
     * True while picturePath holds a chosen image; it makes sendMsg take the picture upload path
     * even when voice or text is also present.
     */
    private boolean hasPicture = false;
    private ImageView picturePreview;
    private ImageView delIv;
    private String picturePath;
    /**
     * One single-entry map per emotion key, in the iteration order of the configured emotion map;
     * it is built in initView and handed to the emotion pager adapter in onCreate.
     */
    private List<Map<String, Integer>> emotionMapList = null;
    /**
     * Created in onCreate with request code 2214; onActivityResult forwards camera results to it.
     */
    private TakePictureHelper takePictureHelper = null;

    /**
     * Resets picture state and hides the delete icon, preview and counter, so a later sendMsg
     * falls through to the voice or text path.
     */
    private void clearPicture() {
        picturePath = null;
        hasPicture = false;
        delIv.setVisibility(View.GONE);
        picturePreview.setVisibility(View.GONE);
        picturePtTv.setVisibility(View.GONE);
    }

    /**
     * Focus is requested before the emotion panel is made visible because the content field's
     * focus listener hides both panels when it gains focus; in the reverse order the panel would
     * be hidden again at once.
     */
    private void clickEmotionBtn() {
        if (!sendContentET.hasFocus()) {
            sendContentET.requestFocus();
        }
        hideSoftInput();
        sendVioceLayout.setVisibility(View.GONE);
        rlEmotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the recording panel and hides the emotion panel, so at most one of the two panels is
     * visible.
     */
    private void clickVoice() {
        hideSoftInput();
        sendVioceLayout.setVisibility(View.VISIBLE);
        rlEmotionLayout.setVisibility(View.GONE);
    }

    /**
     * Both edit fields hide the emotion and voice panels when they gain focus, and again on click,
     * which covers a tap on a field that already has focus and so gets no focus change.
     */
    private void initEditTextEvent() {
        sendContentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (rlEmotionLayout.getVisibility() == View.VISIBLE) {
                        rlEmotionLayout.setVisibility(View.GONE);
                    }
                    if (sendVioceLayout.getVisibility() == View.VISIBLE) {
                        sendVioceLayout.setVisibility(View.GONE);
                    }
                } else {
                    v.clearFocus();
                }
            }
        });
        // A tap on a field that already holds focus fires no focus change, so the click listener
        // repeats the panel hiding.
        sendContentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlEmotionLayout.getVisibility() == View.VISIBLE) {
                    rlEmotionLayout.setVisibility(View.GONE);
                }

                if (sendVioceLayout.getVisibility() == View.VISIBLE) {
                    sendVioceLayout.setVisibility(View.GONE);
                }
            }
        });

        // The price field follows the same panel rules as the content field, so the keyboard and a
        // panel are not shown at the same time.
        priceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (rlEmotionLayout.getVisibility() == View.VISIBLE) {
                        rlEmotionLayout.setVisibility(View.GONE);
                    }
                    if (sendVioceLayout.getVisibility() == View.VISIBLE) {
                        sendVioceLayout.setVisibility(View.GONE);
                    }
                } else {
                    v.clearFocus();
                }
            }
        });
        priceEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlEmotionLayout.getVisibility() == View.VISIBLE) {
                    rlEmotionLayout.setVisibility(View.GONE);
                }

                if (sendVioceLayout.getVisibility() == View.VISIBLE) {
                    sendVioceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Splits the configured emotion map into a list of one-entry maps, one per emotion, for the
     * pager adapter; onItemClick later reads the key back from the clicked entry.
     */
    private void initEmoView() {
        Map<String, Integer> emotionMap = EmotionUtils.getConfigEmotionMap(this);
        emotionMapList = new ArrayList<>();
        Map<String, Integer> m;
        for (Iterator<String> it = emotionMap.keySet().iterator();
             it.hasNext(); ) {
            String key = it.next();
            m = new HashMap<>();
            m.put(key, emotionMap.get(key));
            emotionMapList.add(m);
        }
    }

    /**
     * Binds the views and wires the click handlers; it must run before onCreate sets the emotion
     * adapter, because it is what fills emotionMapList.
     */
    private void initView() {
        UpbarView top = (UpbarView) findViewById(R.id.top);
        top.setUpbarCallbackListener(this);

        voiceBtn = (ImageButton) findViewById(R.id.voice_ib);
        emotionBtn = (ImageButton) findViewById(R.id.emotion_ib);
        pictureBtn = (ImageButton) findViewById(R.id.picture_ib);

        picturePtTv = (TextView) findViewById(R.id.picture_point);
        voicePtTv = (ImageView) findViewById(R.id.voice_point);

        sendVioceLayout = (RelativeLayout) findViewById(R.id.ibvoice);
        sendVioceViewBtn = (VoiceRecordButton) findViewById(R.id.btn_sendvoice);
        sendVoiceTipTv = (TextView) findViewById(R.id.tv_sendvoice_tip);

        sendContentET = (EditText) findViewById(R.id.content);
        priceEt = (EditText) findViewById(R.id.price_et);

        picturePreview = (ImageView) findViewById(R.id.picture_preview);
        delIv = (ImageView) findViewById(R.id.del_iv);

        rlEmotionLayout = (RelativeLayout) findViewById(R.id.rlemotion);
        emotionViewFlow = (ExViewFlow) findViewById(R.id.emotionviewflow);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.emotionviewflowindic);
        // The circle indicator tracks the current page of the emotion pager.
        emotionViewFlow.setFlowIndicator(indic);

        voiceBtn.setOnClickListener(this);
        emotionBtn.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        delIv.setOnClickListener(this);
        findViewById(R.id.tvissuetip).setOnClickListener(this);
        findViewById(R.id.rlpic).setOnClickListener(this);

        initEditTextEvent();

        initEmoView();
    }

    /**
     * Fetches the logged-in user and forwards every field to MessageConnector with the price
     * turned into yuan; the caller passes empty strings and 0 for the media fields it does not
     * use.
     */
    private ClientRecvObject sendMessageNew(String content, int mediaflag, String pictureId, String pictureExt, String voiceId, int voiceLength, int price) {
        User user = LoginUserManager.getLoginUser(configuration);
        // The entered price is treated as tenths of a yuan: 25 becomes 2.5f, and the allowed range
        // 1 to 99999 maps to 0.1 to 9999.9.
        float priceRmb = price / 10.0f;
        return MessageConnector.sendMessageNew(this, contactorId, contactorName, content, mediaflag, pictureId,
                pictureExt, voiceId, voiceLength, priceRmb, user);
    }

    /**
     * Checks the price, then the content length, then sends by the first of picture, voice or text
     * that applies; every path sends with media flag 66 and the checked price.
     */
    private void sendMsg() {
        String priceStr = priceEt.getText().toString().trim();
        // An empty or blank price stops the send before any other check.
        if (TextUtils.isEmpty(priceStr)){
            ContextUtils.showToast(this,"请填写价格");
            return;
        }
        int price = 0;
        try {
            // Non-numeric input, or a value too large for an int, is rejected here with its own
            // toast rather than passed to the range check.
            price = Integer.parseInt(priceStr);
        }catch (NumberFormatException e){
            ContextUtils.showToast(this,"请正确填写价格");
            return;
        }
        // Only 1 to 99999 inclusive is accepted; for example 0 or 100000 is rejected with the
        // limit toast.
        if (price<1 || price>99999){
            ContextUtils.showToast(this,"价格超过限额（1~99999）");
            return;
        }


        final MessageBo messageBo = new MessageBo();
        final User user = LoginUserManager.getLoginUser(configuration);
        String content = sendContentET.getText().toString();
        // The 500-character limit applies on every path, including picture and voice messages that
        // carry text.
        if (content.length() > 500) {
            ContextUtils.showToast(this, getString(R.string.message_msgSnd_content_toolong,
                    Integer.valueOf(500)));
            return;
        }
        // Copied into a final local so the anonymous subscribe blocks can read the parsed price.
        final int finalPrice = price;
        // A picture takes priority: any text in the content field is sent with it, and a missing
        // text is not reported.
        if (hasPicture) {
            UserEventStatistics.stateMyEvent(MessagePaySendActivity.this, R.string.stat_mytianya_zhanduan_image);
            messageBo.setMediaFlag(66);
            messageBo.setUserId(contactorId);
            messageBo.setUserName(contactorName);
            messageBo.setContent(getString(R.string.message_picture));
            messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
            messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
            messageBo.setOrientation(MessageBo.MessageOrientation.OUT);
            messageBo.setLocalFilePath(picturePath);
            final String filePath = picturePath;
            final String content2 = content;

            // Upload and send happen in a single subscribe call, so the send starts only after the
            // upload has returned a picture id.
            Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                    ClientRecvObject recvObject = FileUploadHelper.uploadPayMessagePictureFile(MessagePaySendActivity.this,
                            user.getCookie(), new File(filePath));

                    MessagePayPicture pic = null;
                    // A failed or null upload result, or a missing picture id, is emitted as a
                    // ClientRecvObject built from 10006 instead of an error, so onNext still runs
                    // and shows the failure toast.
                    if (recvObject != null && recvObject.isSuccess()) {
                        pic = (MessagePayPicture) recvObject.getClientData();
                        if (pic == null || TextUtils.isEmpty(pic.getPictureId())) {
                            emitter.onNext(new ClientRecvObject(10006));
                            emitter.onComplete();
                        } else {
                            // The picture id and file extension returned by the upload server are
                            // what identify the image in the message; the local path is not sent.
                            ClientRecvObject clientRecvObject = sendMessageNew(content2, 66, pic.getPictureId(), pic.getFileExt(),
                                    "", 0, finalPrice);
                            emitter.onNext(clientRecvObject);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onNext(new ClientRecvObject(10006));
                        emitter.onComplete();
                    }
                }
            }).compose(new LoadingTransformer<ClientRecvObject>(MessagePaySendActivity.this, getString(R.string.message_sending)))
                    .subscribeWith(new DisposableObserver<ClientRecvObject>() {
                        @Override
                        public void onNext(@NonNull ClientRecvObject clientRecvObject) {
                            // Success shows a toast and closes the screen; on failure the activity
                            // stays open with its input kept, so the user can retry.
                            if (clientRecvObject.isSuccess()) {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息成功");
                                finish();
                            } else {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        } else if (hasVoice) {
            // The voice path is used only when no picture is set; any text is sent along with the
            // recording.
            UserEventStatistics.stateMyEvent(MessagePaySendActivity.this, R.string.stat_mytianya_zhanduan_voice);
            messageBo.setMediaFlag(66);
            messageBo.setUserId(contactorId);
            messageBo.setUserName(contactorName);
            messageBo.setContent(getString(R.string.message_audio));
            messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
            messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
            messageBo.setOrientation(MessageBo.MessageOrientation.OUT);
            messageBo.setLocalFilePath(voicePath);
            // voiceTime is kept in seconds and stored here in milliseconds, so a 5-second
            // recording gives 5000.
            messageBo.setMessageObject(new MessageBo.MessageVoice(voicePath, voiceTime * 1000));
            final String content2 = content;
            Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                    // Uploads the recorded file, whose path and duration came from
                    // onAudioPostMessage.
                    ClientRecvObject clientRecvObject = FileUploadHelper.uploadNoteAudioFile(MessagePaySendActivity.this, user.getCookie(), new File(voicePath));
                    MessageBo.MessageVoice messageVoice = null;
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        MessageResult result = (MessageResult) clientRecvObject.getClientData();
                        // The voice id and duration put in the message come from the upload
                        // response, not from the locally recorded voiceTime.
                        messageVoice = result == null ? null : (MessageBo.MessageVoice) result.getMessageObject();
                        if (messageVoice == null || TextUtils.isEmpty(messageVoice.getId())) {
                            emitter.onNext(new ClientRecvObject(10006));
                            emitter.onComplete();
                        } else {
                            ClientRecvObject recvObject = sendMessageNew(content2, 66, "", "", messageVoice.getId(), messageVoice.getTime(), finalPrice);
                            emitter.onNext(recvObject);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onNext(new ClientRecvObject(10006));
                        emitter.onComplete();
                    }

                }
            }).compose(new LoadingTransformer<ClientRecvObject>(MessagePaySendActivity.this, getString(R.string.message_sending)))
                    .subscribeWith(new DisposableObserver<ClientRecvObject>() {
                        @Override
                        public void onNext(@NonNull ClientRecvObject clientRecvObject) {
                            if (clientRecvObject.isSuccess()) {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息成功");
                                finish();
                            } else {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } else {
            // With no media, text is required; the event is logged before the empty-content check,
            // so it is logged even when the send stops there.
            UserEventStatistics.stateMyEvent(MessagePaySendActivity.this, R.string.stat_mytianya_zhanduan_text);
            if (TextUtils.isEmpty(content)) {
                ContextUtils.showToast(this, R.string.contentrequest);
                return;
            }
            messageBo.setMediaFlag(66);
            messageBo.setUserId(contactorId);
            messageBo.setUserName(contactorName);
            messageBo.setContent(content);
            messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
            messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
            messageBo.setOrientation(MessageBo.MessageOrientation.OUT);
            final String content2 = content;
            Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                    // No upload is needed here, so the message request is the only network call.
                    ClientRecvObject clientRecvObject = sendMessageNew(content2, 66, "", "", "", 0, finalPrice);
                    emitter.onNext(clientRecvObject);
                    emitter.onComplete();
                }
            }).compose(new LoadingTransformer<ClientRecvObject>(MessagePaySendActivity.this, getString(R.string.message_sending)))
                    .subscribeWith(new DisposableObserver<ClientRecvObject>() {
                        @Override
                        public void onNext(@NonNull ClientRecvObject clientRecvObject) {
                            if (clientRecvObject.isSuccess()) {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息成功");
                                finish();
                            } else {
                                ContextUtils.showToast(MessagePaySendActivity.this, "发送付费信息失败");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Stores a chosen image path and shows its preview; an empty path only shows a failure toast
     * and leaves any current picture or voice unchanged.
     */
    private void setPicture(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            ContextUtils.showToast(this, "获取图片失败");
            return;
        }
        // Recording state is cleared before the picture is stored, which keeps picture and voice
        // exclusive.
        clearVoice();
        this.picturePath = picturePath;
        hasPicture = true;
        // Uri.fromFile percent-encodes characters such as spaces or non-ASCII letters in the path;
        // for file URIs they are decoded back before being given to the image loader, and if
        // decoding throws, the encoded form is used.
        String uri = Uri.fromFile(new File(this.picturePath)).toString();
        if (uri.startsWith("file://")) {
            try {
                uri = URLDecoder.decode(uri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        delIv.setVisibility(View.VISIBLE);
        picturePreview.setVisibility(View.VISIBLE);
        picturePtTv.setVisibility(View.VISIBLE);
        // The counter shows "1" because only one picture is kept.
        picturePtTv.setText("1");
        final String url = uri;
        // The image load is posted 200 ms later on the preview view rather than run at once.
        picturePreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoaderUtils.createImageLoader(MessagePaySendActivity.this).displayImage(url, picturePreview);
            }
        }, 200);
    }

    /**
     * Drops the recording path and duration and hides the voice marker; setPicture calls this
     * before storing a picture.
     */
    public void clearVoice() {
        this.voicePath = null;
        this.voiceTime = 0;
        hasVoice = false;
        voicePtTv.setVisibility(View.GONE);
    }

    /**
     * Closes the keyboard only for whichever of the two fields is currently the input method
     * target.
     */
    public void hideSoftInput() {
        if (sendContentET.isInputMethodTarget()) {
            ContextUtils.hideSoftInput(this, sendContentET);
        }
        if (priceEt.isInputMethodTarget()){
            ContextUtils.hideSoftInput(this,priceEt);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every handled result reads its data from the intent, so a result without one is ignored
        // whatever its codes.
        if (intent == null)
            return;
        // Result code 3023 is handled before the RESULT_OK check, and for any request code; only
        // the first returned image item is used.
        if (resultCode == 3023) {
            if (intent != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) intent.getSerializableExtra("constant_data");
                if (imageItems != null && imageItems.size() > 0) {
                    setPicture(imageItems.get(0).imagePath);
                }
            }
            return;
        } else if (resultCode == 3022) {
            // Result code 3022 is forwarded to the picture helper as request 3021 with RESULT_OK.
            takePictureHelper.onActivityResult(3021, Activity.RESULT_OK, intent);
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // From here on only RESULT_OK results are handled; request 3024 returns a single path
        // string.
        if (requestCode == 3024) {
            if (intent != null) {
                String filePath = intent.getStringExtra("constant_data");
                setPicture(filePath);
            }
        } else if (requestCode == 3026 && resultCode != Activity.RESULT_CANCELED) {
            // Request 3026 comes from selectPicture and returns a map keyed by file path; the key
            // of the last entry in the map's iteration order is used, which is the only one when a
            // single image was chosen.
            @SuppressWarnings("unchecked")
            HashMap<String, Integer> imageMap = (HashMap<String, Integer>) intent.getSerializableExtra("constant_data");
            String filePath = null;
            if (imageMap == null) {
                ContextUtils.showToast(this, "获取图片失败");
                return;
            }
            Set<Map.Entry<String, Integer>> set = imageMap.entrySet();
            for (Map.Entry<String, Integer> entry : set) {
                filePath = entry.getKey();
            }
            setPicture(filePath);
        }
    }

    /**
     * Called by the record button when a recording finishes; it clears any picture first, so the
     * next send takes the voice path.
     */
    @Override
    public void onAudioPostMessage(String filePath, int time) {
        clearPicture();
        this.voicePath = filePath;
        this.voiceTime = time;
        hasVoice = true;
        voicePtTv.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes an open emotion or voice panel first; only when neither is visible does it leave
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (rlEmotionLayout.getVisibility() == View.VISIBLE) {
            rlEmotionLayout.setVisibility(View.GONE);
            return;
        }
        if (sendVioceLayout.getVisibility() == View.VISIBLE) {

            sendVioceLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_ib:// 录音
                clickVoice();
                break;
            case R.id.picture_ib:
                selectPicture();
                break;
            case R.id.emotion_ib:
                clickEmotionBtn();
                break;
            // Removes the chosen picture without touching voice state.
            case R.id.del_iv:
                hasPicture = false;
                picturePath = null;
                delIv.setVisibility(View.GONE);
                picturePreview.setVisibility(View.GONE);
                picturePtTv.setVisibility(View.GONE);
                break;
            case R.id.tvissuetip:
                ActivityBuilder.showWebActivity(this,
                        getString(R.string.note_pay_protocol_url),
                        WebViewActivity.WebViewEnum.WEB);
                break;
            // Tapping this area focuses the content field and opens the keyboard for it.
            case R.id.rlpic:
                sendContentET.requestFocus();
                ContextUtils.showSoftInput(this, sendContentET);
                break;
        }
    }

    /**
     * The contact id and name are read before super.onCreate; without a valid id the activity
     * still calls super.onCreate, which Android requires, then finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contactorId = getIntent().getIntExtra("constant_userid", 0);
        contactorName = getIntent().getStringExtra("constant_username");
        if (contactorId == 0) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        configuration = ApplicationController.getConfiguration(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuepaymsg);
        initView();
        // The adapter gets the activity as its click listener, so emotion taps arrive in
        // onItemClick.
        emotionViewFlow.setAdapter(new EmotionViewFlowAdapter(MessagePaySendActivity.this, emotionMapList, MessagePaySendActivity.this));
        // 屏蔽符底层EditText
        sendVioceLayout.setOnClickListener(null);

        // Held for onKeyDown, which uses it to handle the volume keys.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioLocalManager = new AudioLocalManager(this);

        // 录音
        sendVioceViewBtn.initVoiceRecord(sendVoiceTipTv, mAudioLocalManager, this);

        // The recording button is given the tip text view, the audio manager and this activity as
        // its listener before the picture helper is created.
        takePictureHelper = new TakePictureHelper(this, configuration,
                2214);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inserts the clicked emotion's key into the content field at the cursor; only taps from an
     * adapter view whose id is -1 are handled.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UserEventStatistics.stateMyEvent(MessagePaySendActivity.this, R.string.stat_mytianya_zhanduan_emotion);
        int cursor = sendContentET.getSelectionStart();
        Editable et = sendContentET.getEditableText();
        // Each list item is a one-entry map from initEmoView, so the loop leaves key as its single
        // key.
        if (adapterView.getId() == -1) {
            Map<String, Integer> emo_map = (Map<String, Integer>) adapterView.getItemAtPosition(position);
            String key = "";
            for (Iterator<String> it = emo_map.keySet().iterator();
                 it.hasNext(); ) {
                key = it.next();
            }
            // A cursor inside the text inserts there: with "ab" and the cursor at 1 the key lands
            // between a and b. A cursor at the end, or -1 when there is no selection, appends.
            if (cursor >= 0 && cursor < et.length()) {
                et.insert(cursor, key);
            } else {
                et.append(key);
            }
        }
    }

    /**
     * Volume keys always adjust the music stream, with the system volume UI and a feedback sound.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_LOWER,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            // The key is consumed even when the audio manager is null, so the default volume
            // handling never runs for these keys here.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_RAISE,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Button id 1 sends only when a network connection is present; id 0 hides the keyboard and
     * closes the screen without sending.
     */
    @Override
    public void onUpbarButtonClick(View btn, int id, String text) {
        if (id == 1) {
            if (ContextUtils.checkNetworkConnection(MessagePaySendActivity.this)) {
                sendMsg();
            } else {
                ContextUtils.showToast(MessagePaySendActivity.this, R.string.noconnectionremind);
            }
        } else if (id == 0) {
            hideSoftInput();
            finish();
        }
    }

    /**
     * 跳转选择图片
     */
    public void selectPicture() {
        // Opens the gallery screen with a limit of one image; its result comes back to
        // onActivityResult as request 3026.
        Intent intent = new Intent();
        intent.setClass(this, GalleryExActivity.class);
        intent.putExtra("constant_max_count", 1);
        intent.putExtra("is_selected_photo", 0);
        intent.putExtra("NoRalvoNexPhoto", true);
        startActivityForResult(intent, 3026);
    }

    @Override
    public void onNightModeChanged() {

    }
}
