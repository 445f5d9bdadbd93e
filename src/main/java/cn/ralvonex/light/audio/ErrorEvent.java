/*
 * Carries an error code and a user-facing message from the audio code to its listeners, as
 * AudioRecorder does through IRecordErrorListener. Codes are grouped by source: 1000s for network,
 * 2000s for the system player and recorder, and 3000s for file operations. Each code is paired
 * with a ready message text. Both fields can still be changed through setters after construction.
 */
package cn.ralvonex.light.audio;

/**
 * 错误事件
 */
public class ErrorEvent {

    public final static int SYSTEM_PLAYER_ERROR_CODE = 2000;
    public final static String SYSTEM_PLAYER_ERROR_TEXT = "系统播放出错";
    

    public final static int NET_NO_CODE = 1000;
    public final static String NET_NO_TEXT = "当前无网络";

    public final static int NET_ERROR_CODE = 1001;
    public final static String NET_ERROR_TEXT = "系统下载失败";

    public final static int FILE_CREATE_ERROR_CODE = 3000;
    public final static String FILE_CREATE_ERROR_TEXT = "文件创建失败";
    
    public final static int FILE_OPEN_ERROR_CODE = 3001;
    public final static String FILE_OPEN_ERROR_TEXT = "文件打开失败";
    
    public final static int FILE_READ_ERROR_CODE = 3002;
    public final static String FILE_READ_ERROR_TEXT = "文件读取失败";
    
    public final static int FILE_WRITE_ERROR_CODE = 3003;
    /**
     * AudioRecorder passes this same text as a literal, together with SYSTEM_RECORDER_ERROR_CODE,
     * when it cannot resolve a file path.
     */
    public final static String FILE_WRITE_ERROR_TEXT = "文件写入错误,请检查存储空间是否可用";
    
    public final static int FILE_NOT_EXITS_CODE = 3004;
    public final static String FILE_NOT_EXITS_TEXT = "文件不存在";
    
    /** 录音错误 **/
    public final static int SYSTEM_RECORDER_ERROR_CODE = 2001;
    public final static String SYSTEM_RECORDER_ERROR_TEXT = "系统录制错误,请检查是否开启麦克风权限";
    
    /**
     * 错误码
     */
    private int mErrorCode;
    /**
     * 错误信息
     */
    private String mErrorMessage;
    
    /**构造
     * @param errorCode
     * @param errorMessage
     */
    public ErrorEvent(int errorCode, String errorMessage) {
        // Nothing is checked: codes outside the constants above, and a null message, are stored as
        // given.
        mErrorMessage = errorMessage;
        mErrorCode = errorCode;
    }


    public int getmErrorCode() {
        return mErrorCode;
    }


    public String getmErrorMessage() {
        return mErrorMessage;
    }


    public void setmErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    
    public void setmErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }


}
