/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.bean;

/**
 * Recorder.init receives these settings; RecordParams holds the numbers the Builder is filled
 * with.
 */
public class RecordConfig {
    public int audioSampleRate;
    public int audioChannels;
    public int audioBitrate;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int frameRate;

    /**
     * Every setter writes into the one RecordConfig made with the builder; build hands back that
     * object itself, so later setter calls still change it and two builds return the same
     * instance.
     */
    public static class Builder {
        private final RecordConfig config = new RecordConfig();

        public Builder audioSampleRate(int v) {
            config.audioSampleRate = v;
            return this;
        }

        public Builder audioChannels(int v) {
            config.audioChannels = v;
            return this;
        }

        public Builder audioBitrate(int v) {
            config.audioBitrate = v;
            return this;
        }

        public Builder videoWidth(int v) {
            config.videoWidth = v;
            return this;
        }

        public Builder videoHeight(int v) {
            config.videoHeight = v;
            return this;
        }

        public Builder videoBitrate(int v) {
            config.videoBitrate = v;
            return this;
        }

        public Builder frameRate(int v) {
            config.frameRate = v;
            return this;
        }

        public RecordConfig build() {
            return config;
        }
    }
}
