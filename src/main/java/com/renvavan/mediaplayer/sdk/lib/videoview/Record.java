/*
 * Holds constants only. RecordState follows a recording from idle through started to a normal or
 * instant stop. Each RecordStopReason carries a fixed readable description, read through
 * getDescription.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * The states of a file recording and the reasons it stops.
 */
public final class Record {
    private Record() {
    }

    public enum RecordState {
        IDLE, STARTED, STOPING, STOPING_INSTANT
    }

    public enum RecordStopReason {
        NORMAL("录制正常结束"),
        PERIOD_EXCEEDS("录制时长超过上限"),
        PERIOD_NOT_ENOUGH("录制时长不足"),
        PLAYER_CLOSE("播放器关闭"),
        PLAY_END("播放结束"),
        PLAY_ERROR("播放出错"),
        SUSPEND("播放器进入后台"),
        UNKNOW("未知原因");

        private final String description;

        RecordStopReason(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
