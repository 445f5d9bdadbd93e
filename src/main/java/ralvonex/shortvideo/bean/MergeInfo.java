/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.bean;

/**
 * Output settings for a merge; public mutable fields stay 0, or null for the path, until set.
 */
public class MergeInfo {
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int frameRate;
    public int audioSampleRate;
    public int audioBitrate;
    public int audioChannels;
    public String outputPath;

    /**
     * Each Builder creates one MergeInfo up front and every setter writes straight into it,
     * returning the builder for chaining. build returns that same object rather than a copy, so a
     * setter called after build changes the info already handed out, and calling build twice gives
     * one instance twice.
     */
    public static class Builder {
        private final MergeInfo info = new MergeInfo();

        public Builder setVideoWidth(int v) {
            info.videoWidth = v;
            return this;
        }

        public Builder setVideoHeight(int v) {
            info.videoHeight = v;
            return this;
        }

        public Builder setVideoBitrate(int v) {
            info.videoBitrate = v;
            return this;
        }

        public Builder setFrameRate(int v) {
            info.frameRate = v;
            return this;
        }

        public Builder setAudioSampleRate(int v) {
            info.audioSampleRate = v;
            return this;
        }

        public Builder setAudioBitrate(int v) {
            info.audioBitrate = v;
            return this;
        }

        public Builder setAudioChannels(int v) {
            info.audioChannels = v;
            return this;
        }

        public Builder setOutputPath(String path) {
            info.outputPath = path;
            return this;
        }

        public MergeInfo build() {
            return info;
        }
    }
}
