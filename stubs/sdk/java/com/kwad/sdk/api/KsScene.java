/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: it loads no ad. */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.SplashAdExtraData;

public class KsScene {
    private final long posId;
    private int width;
    private int height;
    private int adNum = 1;

    KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdNum() {
        return adNum;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder width(int width) {
            scene.width = width;
            return this;
        }

        public Builder height(int height) {
            scene.height = height;
            return this;
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        /**
         * Ignored in this stub, as is the splash extra data below; the SDK applies both to the
         * scene it builds.
         */
        public Builder needShowMiniWindow(boolean show) {
            return this;
        }

        public Builder setSplashExtraData(SplashAdExtraData data) {
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
