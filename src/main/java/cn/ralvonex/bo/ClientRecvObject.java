package cn.ralvonex.bo;

import java.io.Serializable;

/**
 * 类ClientRecvObject.java的实现描述：从服务端返回时的接收对象
 */
public final class ClientRecvObject implements Serializable {
    /**
     * 错误未知
     */
    public static final int RESPONCE_ERROR_UNKOWNED = -9999;
    /**
     * 搜索无结果错误
     */
    public static final int RESPONCE_ERROR_SEARCHNORESULT = -2;
    /**
     * 帐号未激活
     */
    public static final int RESPONCE_ERROR_ACCOUNTNOACTITY = 1;
    /**
     * TW帐号未激活
     */
    public static final int RESPONCE_ERROR_ACCOUNTNOACTITY_TWITTER = 121;

    /**
     * 日志已被删除或不存在
     */
    public static final int RESPONCE_ERROR_NOTENOEXISTS = 61;

    /**
     * 用户日志已被删除或不存在
     */
    public static final int RESPONCE_ERROR_BLOGNOEXISTS = 161;

    /**
     * 小说频道里小说的章节不存在，关联art_article表
     */
    public static final int RESPONCE_ERROR_BOOKCHAPTER_NOTEXISTS = 250;


    /**
     * 小说频道里小说的章节未开放，关联art_article表
     */
    public static final int RESPONCE_ERROR_BOOKCHAPTER_NOTOPEN = 251;

    /**
     * 服务器错误
     */
    public static final int RESPONCE_ERROR_SERVICE_ERROR_500 = 500;

    /**
     * 成功
     */
    public static final int RESPONCE_ERROR_SUCCESS = 0;

    /**
     * 超时
     */
    public static final int RESPONCE_ERROR_TIMEOUT = 10001;

    /**
     * 连接错误
     */
    public static final int RESPONCE_ERROR_CONNECTERROR = 10000;

    /**
     * 数据解析错误
     */
    public static final int RESPONCE_ERROR_DATAPARSEERROR = 10002;

    /**
     * 数据不足
     */
    public static final int RESPONCE_ERROR_DATANOENOUGH = 10003;


    /**
     * 无网络
     */
    public static final int RESPONCE_ERROR_NOCONNECTION = 10005;

    /**
     * 文件上传失败
     */
    public static final int RESPONCE_ERROR_UPLOADFILEFAILED = 10006;

    /**
     * 参数错误
     */
    public static final int RESPONCE_ERROR_PARAMERROR = 10007;

    /**
     * 标识会员未用户异常
     */
    public static final int LOGIN_RESPONCE_ABNORMAL_USER = 2;

    /**
     * 保湿悠帐号login/login接口中返回
     */
    public static final int LOGIN_RESPONCE_UBBINDING_USER = 3;

    /**
     * 默认错误码：成功
     */
    public static final int NEW_RESPONCE_ERROR_SUCCESS = 1;
    /**
     * 默认错误码：熟记不存在
     */
    public static final int DEHYDRATION_NOTE_NO_EXISTS = 2;

    /**
     * token过期
     */
    public static final int RESPONCE_ERROR_IMIFUN_TOKEN_TIMEOUT = 40700;

    /**
     * 成功
     */
    public static final ClientRecvObject clientRecvObjectSuccessed = new ClientRecvObject();
    /**
     * 连接错误
     */
    public static ClientRecvObject clientRecvObjectConnectError = new ClientRecvObject(RESPONCE_ERROR_CONNECTERROR);
    /**
     * 数据不足
     */
    public static ClientRecvObject clientRecvObjectDataNoEnough = new ClientRecvObject(RESPONCE_ERROR_DATANOENOUGH);
    /**
     * 数据解析错误
     */
    public static ClientRecvObject clientRecvObjectDataParseError = new ClientRecvObject(RESPONCE_ERROR_DATAPARSEERROR);
    /**
     * 无网络
     */
    public static ClientRecvObject clientRecvObjectNoConnection = new ClientRecvObject(RESPONCE_ERROR_NOCONNECTION);
    /**
     * 参数错误
     */
    public static ClientRecvObject clientRecvObjectParamError = new ClientRecvObject(RESPONCE_ERROR_PARAMERROR);
    /**
     * Imifun token超时
     */
    public static ClientRecvObject clientRecvObjectImifunTimeout = new ClientRecvObject(RESPONCE_ERROR_IMIFUN_TOKEN_TIMEOUT);

    /**
     * Set only by a constructor. setErrorCode does not change it, so after a later setErrorCode
     * call isSuccess and getErrorCode can disagree.
     */
    private final boolean success;
    /**
     * The static instances above are shared. A setter called on one of them changes it for every
     * holder.
     */
    private int errorCode;
    private String message;
    private String data;
    private Object clientData;


    /**
     * <p>Constructor for ClientRecvObject.</p>
     *
     * @param success a boolean.
     * @param errorCode a int.
     */
    public ClientRecvObject(boolean success, int errorCode) {
        // Takes success and the code separately, so a caller can pair success=true with a non-zero
        // code. Nothing here checks that the two match.
        this.success = success;
        this.errorCode = errorCode;
    }

    /**
     * <p>Getter for the field <code>clientData</code>.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    public Object getClientData() {
        return clientData;
    }

    /**
     * <p>Getter for the field <code>errorCode</code>.</p>
     *
     * @return a int.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * <p>Getter for the field <code>message</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getMessage() {
        return message;
    }

    /**
     * <p>Getter for the field <code>data</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getServerData() {
        return data;
    }

    /**
     * <p>isSuccess.</p>
     *
     * @return a boolean.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * <p>Setter for the field <code>clientData</code>.</p>
     *
     * @param clientData a {@link java.lang.Object} object.
     */
    public void setClientData(Object clientData) {
        this.clientData = clientData;
    }

    /**
     * <p>Setter for the field <code>errorCode</code>.</p>
     *
     * @param errorCode a int.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * <p>Setter for the field <code>message</code>.</p>
     *
     * @param message a {@link java.lang.String} object.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * <p>Setter for the field <code>data</code>.</p>
     *
     * @param data a {@link java.lang.String} object.
     */
    public void setServerData(String data) {
        this.data = data;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // clientData is left out of this text.
        return "success=" + success + ";errorCode=" + errorCode + ";message=" + message + ";data=" + data;
    }

    /**
     * Only code 0 counts as success here. RESPONCE_ERROR_SUCCESS gives true, while
     * NEW_RESPONCE_ERROR_SUCCESS (1) and every other code give false.
     */
    public ClientRecvObject(int errorCode) {
        this.success = (errorCode == 0);
        this.errorCode = errorCode;
    }

    /**
     * 默认为成功
     */
    public ClientRecvObject() {
        // Same result as ClientRecvObject(0): success with code 0. message, data and clientData
        // stay null.
        this.success = true;
        this.errorCode = 0;
    }
}
