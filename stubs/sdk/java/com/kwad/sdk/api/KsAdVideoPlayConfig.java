/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: it loads no ad. */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    /**
     * Every setter here ignores its argument, so the built config carries no settings, unlike the
     * SDK, whose config applies them to playback.
     */
    public static class Builder {
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean start) {
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
