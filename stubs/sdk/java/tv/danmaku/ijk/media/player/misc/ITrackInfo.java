/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player.misc;

/**
 * Lacks ijkplayer's getFormat(), which returns the track's IMediaFormat.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

    String getLanguage();

    int getTrackType();

    String getInfoInline();
}
