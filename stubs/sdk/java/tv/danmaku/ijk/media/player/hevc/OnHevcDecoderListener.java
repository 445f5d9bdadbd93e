/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player.hevc;

public interface OnHevcDecoderListener {
    void OnHevcHwDecodeSuccess(boolean isDecodeSuccess, String codecInfo);

    void onHevcHwDecoderSupported(boolean isHevcHardWareDecoderSupported);

    void onIsHevcStream(boolean isHevcStream);
}
