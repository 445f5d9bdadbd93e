/*
 * Tallies traffic for one URL: a use count plus cumulative upload and download totals, created
 * empty or pre-seeded and then grown through the add methods or overwritten through the setters.
 */
package cn.ralvonex.bo;

public class ApiTrafficStatisticInfo {

    private String url;

    private long   usageCount;

    private long   allUp;

    private long   allDown;

    public ApiTrafficStatisticInfo() {

        super();
    }

    /**
     * Adds to the running total rather than replacing it; a long sum that passes Long.MAX_VALUE
     * wraps to a negative value.
     */
    public void addAllDowan(long add) {

        allDown += add;
    }

    public void addAllUp(long add) {

        allUp += add;
    }

    public void addUsageCount(long add) {

        usageCount += add;
    }

    public long getAllDown() {

        return allDown;
    }

    public long getAllUp() {

        return allUp;
    }

    public String getUrl() {

        return url;
    }

    public long getUsageCount() {

        return usageCount;
    }

    public void setAllDown(long allDown) {

        this.allDown = allDown;
    }

    public void setAllUp(long allUp) {

        this.allUp = allUp;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public void setUsageCount(long usageCount) {

        this.usageCount = usageCount;
    }

    /**
     * Seeds three of the four counters; allUp stays 0 until addAllUp or setAllUp is called.
     */
    public ApiTrafficStatisticInfo(String url, long usageCount, long allDown) {

        super();
        this.url = url;
        this.usageCount = usageCount;
        this.allDown = allDown;
    }

}
