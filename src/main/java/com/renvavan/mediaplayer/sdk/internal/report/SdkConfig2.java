/*
 * Process-wide holder for reporting settings: on/off switches, retry limits, millisecond intervals
 * and timeouts, counters and descriptive strings. getInstance creates the single instance lazily,
 * and the private constructor fills in defaults through resetDefaults, so a fresh instance always
 * starts from the same values. Only maxRetries, retryCount, the four timing values, the stream
 * index and the report tag have setters. Every other field keeps its default and is exposed only
 * through a getter.
 */
package com.renvavan.mediaplayer.sdk.internal.report;

public class SdkConfig2 {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static SdkConfig2 instance;

    // =========================
    // 1) Switch
    // =========================
    private boolean enabled;              // 总开关：默认 true
    private boolean logUploadEnabled;     // 日志上报：默认 true
    private boolean statsUploadEnabled;   // 统计上报：默认 true
    private boolean encrypted;            // 请求加密：默认 true

    // =========================
    // 3) Retry
    // =========================
    private boolean autoRetry;            // 自动重试：默认 true
    /**
     * Upper retry limit, kept apart from retryCount, which stores whatever setRetryCount receives.
     */
    private int maxRetries;              // 最大重试次数：默认 3
    private boolean retryEnabled;         // 开启重试：默认 false
    private boolean sampling;             // 抽样上报：默认 false
    private boolean sendOnExit;           // 退出时触发：默认 false

    // =========================
    // 4) Other switch
    // =========================
    private boolean collectDeviceInfo;    // 采集设备信息：默认 false
    private boolean crashReportEnabled;   // Crash上报：默认 false
    private boolean networkReportEnabled; // 网络事件上报：默认 false
    private boolean traceEnabled;         // Trace开关：默认 false
    private boolean bufferStatsEnabled;   // 缓冲统计：默认 false
    private boolean playStatsEnabled;     // 播放统计：默认 false
    private boolean verifyEnabled;        // 校验开关：默认 false
    private boolean uploadEnabled;        // 上传开关：默认 false
    private boolean statsEnabled;         // 上报开关：默认 false
    private boolean fallbackEnabled;      // 降级开关：默认 false
    private boolean localCacheEnabled;    // 本地缓存：默认 false
    private boolean sampleEnabled;       // 抽样开关：默认 false

    // =========================
    // 5) Compression
    // =========================
    private boolean compressed;           // 数据压缩：默认 false

    // =========================
    // 6) Trigger
    // =========================
    private boolean reportOnError;        // 错误立即上报：默认 false

    // =========================
    // 包含一些业务统计
    // =========================

    private String appVersion;
    private String appKey;
    private String osVersion;
    private String deviceModel;
    private String reportTag;
    private String reportUrl;
    /**
     * Unlike the other strings, token is not assigned in resetDefaults and keeps Java's default of
     * null.
     */
    private String token;

    /**
     * All four timing values are in milliseconds, and their setters store any int, including zero
     * or negative values, without checking.
     */
    private int reportIntervalMs;
    private int connectTimeoutMs;
    private int sendTimeoutMs;
    private int heartbeatIntervalMs;

    /**
     * These counters start at 0 in resetDefaults and have only getters in this class.
     */
    private int successCount;

    private int errorCount;
    private int reportedCount;

    private boolean hwAccelerated;
    private int maxRecords;
    /**
     * streamIndex counts only when streamIndexSet is true; otherwise getStreamIndex reports -1.
     */
    private int streamIndex;
    private boolean streamIndexSet;
    private String pixelFormat;
    private boolean saveLocal;

    private String decoderName;
    private boolean logEnabled;
    private int errorCode;
    private int retryCount;

    // ===================== 构造 & 初始化 =====================
    private SdkConfig2() {
        // All defaults live in resetDefaults, which only this constructor calls.
        resetDefaults();
    }

    /**
     * 重置默认配置
     */
    private void resetDefaults() {
        // === 核心开关 ===
        enabled = true;
        logUploadEnabled = true;
        statsUploadEnabled = true;
        encrypted = true;

        // === Retry 相关 ===
        autoRetry = true;
        maxRetries = 3;
        retryEnabled = false;
        sampling = false;
        sendOnExit = false;

        // === 其他开关 ===
        collectDeviceInfo = false;
        crashReportEnabled = false;
        networkReportEnabled = false;
        traceEnabled = false;
        bufferStatsEnabled = false;
        playStatsEnabled = false;
        verifyEnabled = false;
        uploadEnabled = false;
        statsEnabled = false;
        fallbackEnabled = false;
        localCacheEnabled = false;
        sampleEnabled=false;

        // === 压缩 ===
        compressed = false;

        // === 触发上报 ===
        reportOnError = false;

        // === 业务统计字段 ===
        appVersion = "";
        // appKey defaults to null while the other descriptive strings default to empty, so callers
        // of getAppKey must handle null; decoderName below is null as well.
        appKey = null;

        osVersion = "";
        deviceModel = "";
        reportTag = "";
        reportUrl = "http://stats.example/report.php";;

        reportIntervalMs = 60_000;     // 60s
        connectTimeoutMs = 3_000;      // 3s
        sendTimeoutMs = 6_000;         // 6s
        heartbeatIntervalMs = 30_000;  // 30s

        successCount = 0;

        errorCount = 0;
        reportedCount = 0;

        hwAccelerated = false;
        maxRecords = 100;

        // 默认不绑定具体流（未设置时返回 -1）
        streamIndexSet = false;
        // The 0 here is a placeholder: while streamIndexSet is false, getStreamIndex hides it and
        // returns -1.
        streamIndex = 0;

        pixelFormat = "fcc-rv24";


        saveLocal=true;
        decoderName = null;
        logEnabled = false;

        errorCode = 0;

        retryCount = 0;

    }

    /**
     * The first call constructs the instance with defaults, and later calls return that same
     * object.
     */
    public static SdkConfig2 getInstance() {
        if (instance == null) {
            instance = new SdkConfig2();
        }
        return instance;
    }

    // ===================== 读开关 =====================

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Stores the value as given and returns true in every case; setSendTimeout below behaves the
     * same way.
     */
    public boolean setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return true;
    }

    public boolean setSendTimeout(int ms) {
        this.sendTimeoutMs = ms;
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReportOnError() {
        return reportOnError;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public boolean isBufferStatsEnabled() {
        return bufferStatsEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isHwAccelerated() {
        return hwAccelerated;
    }

    public boolean isPlayStatsEnabled() {
        return playStatsEnabled;
    }

    public boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    public boolean isNetworkReportEnabled() {
        return networkReportEnabled;
    }

    public boolean isLocalCacheEnabled() {
        return localCacheEnabled;
    }

    public boolean isSampleEnabled() {
        return sampleEnabled;
    }

    public boolean isStatsUploadEnabled() {
        return statsUploadEnabled;
    }

    public boolean isLogUploadEnabled() {
        return logUploadEnabled;
    }
// ===================== set/get =====================

    public void setMaxRetries(int max) {
        this.maxRetries = max;
    }

    public void setHeartbeatInterval(int ms) {
        heartbeatIntervalMs = ms;
    }

    public void setReportInterval(int ms) {
        reportIntervalMs = ms;
    }

    public void setConnectTimeout(int ms) {
        connectTimeoutMs = ms;
    }


    /**
     * Sets the flag before storing the index, and no method clears the flag, so after any call
     * getStreamIndex returns the stored value even if that value is -1.
     */
    public void setStreamIndex(int index) {
        this.streamIndexSet = true;
        this.streamIndex = index;
    }


    public void setReportTag(String tag) {
        this.reportTag = tag;
    }

    // ==== getters ====
    public String getToken() {
        return token;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getHeartbeatInterval() {
        return heartbeatIntervalMs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getReportInterval() {
        return reportIntervalMs;
    }

    public int getSendTimeout() {
        return sendTimeoutMs;
    }

    public int getConnectTimeout() {
        return connectTimeoutMs;
    }

    public int getStreamIndex() {
        // Before any setStreamIndex call this returns -1 although the field holds 0; after
        // setStreamIndex(0) it returns 0.
        return streamIndexSet ? streamIndex : -1;
    }

    /**
     * Distinguishes an explicit setStreamIndex(-1) from the unset case, since both make
     * getStreamIndex return -1.
     */
    public boolean isStreamIndexSet() {
        return streamIndexSet;
    }

    public String getReportTag() {
        return reportTag;
    }

    public boolean isSendOnExit() {
        return sendOnExit;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    public String getPixelFormat() {
        return pixelFormat;
    }


    public String getDecoderName() {
        return decoderName;
    }


    public boolean isCollectDeviceInfo() {
        return collectDeviceInfo;
    }


    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAppVersion() {
        return appVersion;
    }


    public boolean isAutoRetry() {
        return autoRetry;
    }


    public int getReportedCount() {
        return reportedCount;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public boolean isSampling() {
        return sampling;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    /**
     * Defaults to true, unlike most switches here, which default to false.
     */
    public boolean isSaveLocal(){
        return saveLocal;
    }
}
