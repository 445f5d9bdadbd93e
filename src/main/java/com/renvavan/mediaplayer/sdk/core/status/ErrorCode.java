/*
 * Named aliases for FfmpegErrorCodes values, so status-mapping code compares native error codes
 * against these names; each constant holds whatever the matching FfmpegErrorCodes field holds.
 */
package com.renvavan.mediaplayer.sdk.core.status;

import com.renvavan.mediaplayer.sdk.error.messages.FfmpegErrorCodes;

/**
 * The player's native error codes the SDK maps to status codes: the HTTP errors of FFmpeg and its
 * data errors.
 */
public final class ErrorCode {
    public static final int HTTP_400 = FfmpegErrorCodes.http400BadRequest;
    public static final int HTTP_401 = FfmpegErrorCodes.http401Unauthorized;
    public static final int HTTP_403 = FfmpegErrorCodes.http403Forbidden;
    public static final int HTTP_404 = FfmpegErrorCodes.http404NotFound;
    public static final int HTTP_4XX = FfmpegErrorCodes.http4xxClientError;
    public static final int HTTP_5XX = FfmpegErrorCodes.http5xxServerError;
    public static final int DATA_ERROR = FfmpegErrorCodes.invalidInputData;
    /**
     * The end-of-file code is grouped with the data errors under DATA_ERROR_EXTRA.
     */
    public static final int DATA_ERROR_EXTRA = FfmpegErrorCodes.endOfFile;

    private ErrorCode() {
    }
}
