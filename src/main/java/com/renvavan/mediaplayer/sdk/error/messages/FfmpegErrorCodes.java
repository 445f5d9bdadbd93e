/*
 * Describes codes from the media-player layer in four groups: a few positive player and HTTP
 * status codes, negative codes built from four byte values through BitUtils.packNegative, three
 * negative literals, and, as a last resort, Linux system error numbers matched by absolute value.
 * describeFfmpegError tests these groups in that order, and the first match decides the text.
 * Every path assigns a message, so unlike the other two tables it never returns the "none" marker.
 */
package com.renvavan.mediaplayer.sdk.error.messages;

import com.renvavan.mediaplayer.sdk.internal.util.BitUtils;

/***
 * ffmpeg 的错误码
 */
public class FfmpegErrorCodes {
    /**
     * Each code is computed once, when the class is initialized, by a method call. A method call
     * is not a constant expression, so these fields cannot be switch case labels, and
     * describeFfmpegError matches them with a chain of equality tests instead.
     */
    public static final int bitstreamFilterNotFound = BitUtils.packNegative(0xF8, 'B', 'S', 'F');
    public static final int internalBug = BitUtils.packNegative('B', 'U', 'G', '!');// Internal bug, also see AVERROR_BUG2
    public static final int bufferTooSmall = BitUtils.packNegative('B', 'U', 'F', 'S');
    public static final int decoderNotFound = BitUtils.packNegative(0xF8, 'D', 'E', 'C');
    public static final int demuxerNotFound = BitUtils.packNegative(0xF8, 'D', 'E', 'M');
    public static final int encoderNotFound = BitUtils.packNegative(0xF8, 'E', 'N', 'C');
    public static final int endOfFile = BitUtils.packNegative('E', 'O', 'F', ' ');
    public static final int immediateExitRequested = BitUtils.packNegative('E', 'X', 'I', 'T');
    public static final int externalLibraryError = BitUtils.packNegative('E', 'X', 'T', ' ');
    public static final int filterNotFound = BitUtils.packNegative(0xF8, 'F', 'I', 'L');
    public static final int invalidInputData = BitUtils.packNegative('I', 'N', 'D', 'A');
    public static final int muxerNotFound = BitUtils.packNegative(0xF8, 'M', 'U', 'X');
    public static final int optionNotFound = BitUtils.packNegative(0xF8, 'O', 'P', 'T');
    public static final int notYetImplemented = BitUtils.packNegative('P', 'A', 'W', 'E');
    public static final int protocolNotFound = BitUtils.packNegative(0xF8, 'P', 'R', 'O');
    public static final int streamNotFound = BitUtils.packNegative(0xF8, 'S', 'T', 'R');
    /**
     * bug and internalBug are separate constants with different text, and internalBug is tested
     * first.
     */
    public static final int bug = BitUtils.packNegative('B', 'U', 'G', ' ');
    public static final int unknownError = BitUtils.packNegative('U', 'N', 'K', 'N');// Unknown error, typically from an external library
    public static final int http400BadRequest = BitUtils.packNegative(0xF8, '4', '0', '0');
    public static final int http401Unauthorized = BitUtils.packNegative(0xF8, '4', '0', '1');
    public static final int http403Forbidden = BitUtils.packNegative(0xF8, '4', '0', '3');
    public static final int http404NotFound = BitUtils.packNegative(0xF8, '4', '0', '4');
    public static final int http4xxClientError = BitUtils.packNegative(0xF8, '4', 'X', 'X');
    public static final int http5xxServerError = BitUtils.packNegative(0xF8, '5', 'X', 'X');
    public static final int socks5ProxyError = BitUtils.packNegative('S', '5', 'P', 'E');//socks5代理连接错误
    public static final int socks4ProxyError = BitUtils.packNegative('S', '4', 'P', 'E');//socks4代理连接错误


    /**
     * Checks run from top to bottom and the first equal value wins. An unmatched code falls into
     * the absolute-value switch at the end, which also always yields text.
     */
    public static String describeFfmpegError(int errorCode) {
        // Declared without an initializer, so Java's definite-assignment check forces every branch
        // below, including the switch default, to set it before the return.
        String message;
        // The positive codes 400–404 and the catch-alls 499 and 599 are checked before anything
        // else; 499 is reported as a generic 4xx and 599 as a generic 5xx.
        if (errorCode == 400) {
            message= "http 400错误";
        }else if (errorCode == 401) {
            message= "http 401错误";
        }else  if (errorCode == 403) {
            message= "http 403错误";
        } else if (errorCode == 404) {
            message= "http 404错误";
        } else if (errorCode == 499) {
            message= "http 4xx错误";
        } else if (errorCode == 599) {
            message= "http 5xx错误";
        } else if (errorCode == 5401) {
            message= "请求成功";
        } else if(errorCode == 3401){
            message= "播放器初始化失败";
        } else if(errorCode == 3402){
            message= "路径解析失败";
        } else if(errorCode == 3403){
            message= "请求媒体数据超时";
        } else if(errorCode == 3441){
            message= "硬件解码器初始化失败";
        } else if(errorCode == 5441){
            message= "自动切换至软解提示";
        } else if(errorCode == 3442){
            message= "软件解码器初始化失败";
        } else if(errorCode == 3443){
            message= "视频解码失败";
        } else if(errorCode == 3444){
            message= "音频解码失败";
        } else if (errorCode == bitstreamFilterNotFound) {
            message= "Bitstream filter not found";
        } else if (errorCode == internalBug) {
            message= "Internal bug, also see AVERROR_BUG2";
        } else if (errorCode == bufferTooSmall) {
            message= "Buffer too small";
        } else if (errorCode == decoderNotFound) {
            message= "Decoder not found";
        } else if (errorCode == demuxerNotFound) {
            message= "Demuxer not found";
        }  else if (errorCode == encoderNotFound) {
            message= "Encoder not found";
        } else if (errorCode == endOfFile) {
            message= "End of file";
        } else if (errorCode == immediateExitRequested) {
            message= "Immediate exit was requested; the called function should not be restarted";
        } else if (errorCode == externalLibraryError) {
            message= "Generic error in an external library";
        } else if (errorCode == filterNotFound) {
            message= "Filter not found";
        } else if (errorCode == invalidInputData) {
            message= "Invalid data found when processing input";
        } else if (errorCode == muxerNotFound) {
            message= "Muxer not found";
        } else if (errorCode == optionNotFound) {
            message= "Option not found";
        } else if (errorCode == notYetImplemented) {
            message= "Not yet implemented in FFmpeg, patches welcome";
        } else if (errorCode == protocolNotFound) {
            message= "Protocol not found";
        } else if (errorCode == streamNotFound) {
            message= "Stream not found";
        } else if (errorCode == bug) {
            message= "Internal bug";
        } else if (errorCode == unknownError) {
            message= "Unknown error, typically from an external library";
        } else if (errorCode == -733130664) {
            message= "Experimental feature";
        } else if (errorCode == -1668179713) {
            message= "Input changed between calls. Reconfiguration is required. (can be OR-ed with AVERROR_OUTPUT_CHANGED)";
        } else if (errorCode == -1668179714) {
            message= "Output changed between calls. Reconfiguration is required. (can be OR-ed with AVERROR_INPUT_CHANGED)";
        }  else if (errorCode == http400BadRequest) {
            message= "Server returned 400 Bad Request";
        } else if (errorCode == http401Unauthorized) {
            message= "Server returned 401 Unauthorized (authorization failed)";
        } else if (errorCode == http403Forbidden) {
            message= "Server returned 403 Forbidden (access denied)";
        } else if (errorCode == http404NotFound) {
            message= "Server returned 404 Not Found";
        } else if (errorCode == http4xxClientError) {
            message= "Server returned 4XX Client Error, but not one of 40{0,1,3,4}";
        } else if (errorCode == http5xxServerError) {
            message= "Server returned 5XX Server Error reply";
        } else if (errorCode == socks5ProxyError) {
            message= "socks5代理连接错误";
        } else if (errorCode == socks4ProxyError) {
            message= "socks4代理连接错误";
        } else {
            // Taking the absolute value lets both signs match, so -2 and 2 both give "No such file
            // or directory". Math.abs(Integer.MIN_VALUE) stays negative, so that one input skips
            // every case and lands in the below-200 branch.
            int posCode=Math.abs(errorCode);
            // The case values are Linux errno numbers written in hex; for example, -110 becomes
            // 0x6e and reads "Connection timed out".
            switch (posCode){
                case 0x1:
                    message= "Operation not permitted";
                    break;
                case 0x2:
                    message= "No such file or directory";
                    break;
                case 0x3:
                    message= "No such process";
                    break;
                case 0x4:
                    message= "Interrupted system call";
                    break;
                case 0x5:
                    message= "I/O error";
                    break;
                case 0x6:
                    message= "No such device or address";
                    break;
                case 0x7:
                    message= "Argument list too long";
                    break;
                case 0x8:
                    message= "Exec format error";
                    break;
                case 0x9:
                    message= "Bad file descriptor";
                    break;
                case 0xa:
                    message= "No child processes";
                    break;
                case 0xb:
                    message= "Resource temporarily unavailable";
                    break;
                case 0xc:
                    message= "Cannot allocate memory";
                    break;
                case 0xd:
                    message= "Permission denied";
                    break;
                case 0xe:
                    message= "Bad address";
                    break;
                case 0x10:
                    message= "Device or resource busy";
                    break;
                case 0x11:
                    message= "File exists";
                    break;
                case 0x12:
                    message= "Cross-device link";
                    break;
                case 0x13:
                    message= "No such device";
                    break;
                case 0x14:
                    message= "Not a directory";
                    break;
                case 0x15:
                    message= "Is a directory";
                    break;
                case 0x16:
                    message= "Invalid argument";
                    break;
                case 0x17:
                    message= "Too many open files in system";
                    break;
                case 0x18:
                    message= "Too many open files";
                    break;
                case 0x19:
                    message= "Inappropriate I/O control operation";
                    break;
                case 0x1b:
                    message= "File too large";
                    break;
                case 0x1c:
                    message= "No space left on device";
                    break;
                case 0x1d:
                    message= "Illegal seek";
                    break;
                case 0x1e:
                    message= "Read-only file system";
                    break;
                case 0x1f:
                    message= "Too many links";
                    break;
                case 0x20:
                    message= "Broken pipe";
                    break;
                case 0x21:
                    message= "Numerical argument out of domain";
                    break;
                case 0x22:
                    message= "Result too large";
                    break;
                case 0x23:
                    message= "Resource deadlock avoided";
                    break;
                case 0x24:
                    message= "File name too long";
                    break;
                case 0x25:
                    message= "No locks available";
                    break;
                case 0x26:
                    message= "Function not implemented";
                    break;
                case 0x27:
                    message= "Directory not empty";
                    break;
                case 0x54:
                    message= "Illegal byte sequence";
                    break;
                // The order of cases inside a switch does not affect matching, so this 0x68 entry,
                // placed between 0x54 and 0x64, behaves like any other.
                case 0x68:
                    message= "Connection reset by peer";
                    break;
                case 0x64:
                    message= "Network is down";
                    break;
                case 0x65:
                    message= "Network is unreachable";
                    break;
                case 0x6e:
                    message= "Connection timed out";
                    break;
                case 0x6f:
                    message= "Connection refused";
                    break;
                case 0x71:
                    message= "No route to host";
                    break;
                // Unlisted values split at 200 (0xC8): below it the text reports posCode as a
                // Linux error number, and at or above it the text reports the original signed
                // errorCode.
                default:
                    // For example, 0 gives "linux错误码：0", -26 gives "linux错误码：26" because 0x1a has
                    // no case, and -300 gives "错误类型：-300" with its sign kept.
                    if(posCode<0xC8){//小于200的按linux错误码显示
                        message= "linux错误码：" + posCode;
                    }else{
                        message = "错误类型：" + errorCode;
                    }
            }
        }
        // The result is never null and never "none", and ErrorMessages.describeError returns it
        // unchanged as its final answer.
        return message;
    }
}
