/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
