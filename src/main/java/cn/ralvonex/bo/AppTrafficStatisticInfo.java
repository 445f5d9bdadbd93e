/*
 * Holds per-activity usage figures (a use count, a use time and cumulative download and upload
 * stream totals) that callers fill and read purely through setters and getters, with no arithmetic
 * or checks here.
 */
package cn.ralvonex.bo;

// 应用统计项,界面使用次数/使用时间,总下载,总上传
public class AppTrafficStatisticInfo {

    private String activityName;

    private long   usageCount;

    private long   useTime;

    private long   allDownStream;

    private long   allUpStream;

    public AppTrafficStatisticInfo() {

        super();
    }

    public String getActivityName() {

        return activityName;
    }

    public long getAllDownStream() {

        return allDownStream;
    }

    public long getAllUpStream() {

        return allUpStream;
    }

    public long getUsageCount() {

        return usageCount;
    }

    public long getUseTime() {

        return useTime;
    }

    public void setActivityName(String activityName) {

        this.activityName = activityName;
    }

    public void setAllDownStream(long allDownStream) {

        this.allDownStream = allDownStream;
    }

    public void setAllUpStream(long allUpStream) {

        this.allUpStream = allUpStream;
    }

    public void setUsageCount(long usageCount) {

        this.usageCount = usageCount;
    }

    public void setUseTime(long useTime) {

        this.useTime = useTime;
    }

    /**
     * Sets only the activity name; the four numeric fields start at 0 until their setters run, and
     * the no-arg constructor leaves the name null as well.
     */
    public AppTrafficStatisticInfo(String activityName) {

        super();
        this.activityName = activityName;
    }

}
