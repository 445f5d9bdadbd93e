/*
 * Holds an episode's name and URL, exposed only through getters.
 */
package com.renvavan.mediaplayer.sdk.model.episode;

public class Episode {

    public Episode() {
    }

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
