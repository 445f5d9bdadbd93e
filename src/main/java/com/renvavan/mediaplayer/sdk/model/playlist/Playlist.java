/*
 * Holds a playlist's id, title, current episode and episode list, with getters only. getEpisodes
 * returns the stored list itself, not a copy.
 */
package com.renvavan.mediaplayer.sdk.model.playlist;

import com.renvavan.mediaplayer.sdk.model.episode.Episode;

import java.util.List;

public class Playlist {

    private String id;
    private String title;
    private Episode current;
    private List<Episode> episodes;

    public Episode getCurrent() {
        return current;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
