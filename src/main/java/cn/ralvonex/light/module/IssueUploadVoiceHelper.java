/*
 * Holds the voice attachment of a post being written: a local recording path, an uploaded voice
 * message object, its duration and a separate has-voice flag. onSavaInstanceState and
 * onRestoreInstanceState copy all four into and out of a Bundle under the same keys, so the two
 * methods must change together. hasVoiceSub() is derived from the object and the path, while
 * isHasVoiceSub() only reports the flag set by setHasVoiceSub or by restore.
 */
package cn.ralvonex.light.module;

import android.os.Bundle;

import cn.ralvonex.bo.MessageBo;

public class IssueUploadVoiceHelper {
    static String HAS_VOICE_SUB_KEY = "has_voice";
    static String VOICE_FILEPATH = "voice_filepath";
    static String VOICEBO = "voicebo";
    static String VOICE_TIME = "voice_time";

    private String mVoiceFilepath; //录音文件路径
    private boolean mHasVoiceSub; //有录音部件
    private MessageBo.MessageVoice mVoiceBo;
    private int mVoiceTime;


    public MessageBo.MessageVoice getVoiceBo() {
        return mVoiceBo;
    }

    public String getVoiceFilepath() {
        return mVoiceFilepath;
    }

    public int getVoiceTime() {
        return mVoiceTime;
    }

    /**
     * True as soon as a recording path or an uploaded voice object exists, regardless of
     * mHasVoiceSub.
     */
    public boolean hasVoiceSub() {
        return (mVoiceBo != null || mVoiceFilepath != null);
    }

    public boolean isHasVoiceSub() {
        return mHasVoiceSub;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys missing from the Bundle read back as false, null and 0; the Bundle itself must not
        // be null.
        mHasVoiceSub = savedInstanceState.getBoolean(HAS_VOICE_SUB_KEY);
        mVoiceBo = (MessageBo.MessageVoice) savedInstanceState.getSerializable(VOICEBO);
        mVoiceFilepath = savedInstanceState.getString(VOICE_FILEPATH);
        mVoiceTime = savedInstanceState.getInt(VOICE_TIME);
    }

    public void onSavaInstanceState(Bundle outState) {
        outState.putBoolean(HAS_VOICE_SUB_KEY, mHasVoiceSub);
        outState.putSerializable(VOICEBO, mVoiceBo);
        outState.putString(VOICE_FILEPATH, mVoiceFilepath);
        outState.putInt(VOICE_TIME, mVoiceTime);
    }

    /**
     * mHasVoiceSub is left as is, so afterwards hasVoiceSub() returns false while isHasVoiceSub()
     * may still return true.
     */
    public void resetData() {
        mVoiceBo = null;
        mVoiceTime = 0;
        mVoiceFilepath = null;
    }

    public void setHasVoiceSub(boolean hasVoiceSub) {
        this.mHasVoiceSub = hasVoiceSub;
    }

    public void setVoiceBo(MessageBo.MessageVoice messageVoice) {
        mVoiceBo = messageVoice;
    }

    public void setVoiceFilepath(String filepath) {
        this.mVoiceFilepath = filepath;
    }

    public void setVoiceTime(int time) {
        this.mVoiceTime = time;
    }

}
