/*
 * Maps download states to fixed integer codes and back: to() gives a state's code and from(int)
 * turns a code into its state.
 */
package cn.ralvonex.bo;

/**
 * 下载状态
 */
public enum DownloadStateEnum {
    NONE(-1), READY(0), DOWNLOADING(1), COMPLETED(2),
    STOPED(3), FAILED(4), NOEXISTS(5), OVERLOAD(6),
    ADDERROR(7);

    private final int value;

    private DownloadStateEnum(int value) {
        this.value = value;
    }

    /**
     * Tests the codes 0 to 7 in turn, so from(2) gives COMPLETED; NONE's -1 is never matched, so
     * from(-1) or any unknown code throws IllegalArgumentException.
     */
    public static DownloadStateEnum from(int value) {
        if (value == READY.to()) {
            return READY;
        } else if (value == DOWNLOADING.to()) {
            return DOWNLOADING;
        } else if (value == COMPLETED.to()) {
            return COMPLETED;
        } else if (value == STOPED.to()) {
            return STOPED;
        } else if (value == FAILED.to()) {
            return FAILED;
        } else if (value == NOEXISTS.to()) {
            return NOEXISTS;
        } else if (value == OVERLOAD.to()) {
            return OVERLOAD;
        } else if (value == ADDERROR.to()) {
            return ADDERROR;
        }
        throw new IllegalArgumentException();
    }

    public int to() {
        return value;
    }
}
