/*
 * Checks, on API 16 and above, whether the HEVC decoder chosen by ijkplayer's default codec
 * selector works. The chosen codec name is cached in a static field, and the codec is then
 * created, configured, started and stopped for a 320x640 format. Any exception along the way
 * yields false.
 */
package com.renvavan.mediaplayer.sdk.internal.util.device;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.renvavan.mediaplayer.sdk.internal.util.log.LogUtils2;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 编解码器支持检测工具类
 * 
 * 提供检测设备是否支持特定编解码器的功能
 * 
 */
public class CodecSupportChecker {

  /** 缓存的H.265编解码器名称 */
  private static String cachedCodecName = "";

  /**
   * 检查设备是否支持H.265硬件解码
   * 
   * 通过尝试创建和配置H.265编解码器来检测硬件解码支持
   * 
   * @return true表示支持硬件解码，false表示不支持
   */
  public static boolean isHevcHardwareSupported() {
    // 检查Android版本（需要 API 16 及以上）
    if (Build.VERSION.SDK_INT >= 16) {
      // 缓存编解码器名称
      if (TextUtils.isEmpty(cachedCodecName)) {
        // The name is cached only once it is non-empty, so an empty or null result is requested
        // again on the next call.
        cachedCodecName = IjkMediaPlayer.DefaultMediaCodecSelector.sInstance.onMediaCodecSelect(null, "video/hevc", 1, 120);
      }
      
      // 创建测试视频格式
      MediaFormat videoFormat = MediaFormat.createVideoFormat("video/hevc", 320, 640);
      
      // Declared outside the try so that the catch can release a codec that was created before
      // configure, start or stop failed.
      MediaCodec codec = null;
      try {
        // 通过编解码器名称创建编解码器
        codec = MediaCodec.createByCodecName(cachedCodecName);
        // 配置编解码器
        codec.configure(videoFormat, null, null, 0);
        // 尝试启动编解码器（如果支持则不会抛出异常）
        codec.start();
        // 停止并释放资源
        codec.stop();
        codec.release();
        return true;
      } catch (Exception e) {
        // 记录异常信息
        LogUtils2.info("codecexception", e.toString());
        if (codec != null) {
          codec.release();
        }
      }
    }
    // Reached below API 16 or after any failure.
    return false;
  }

}
