/*
 * Immutable bundle of a ranking-list item, a batch flag and the LiveSightListFragment that made
 * the request. All three are set once by the constructor and have no setters.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.light.fragment.LiveSightListFragment;

public class LiveAttentionPostBo {

    private LiveRewardRankingListInterface item;

    private boolean isBatch;

    private LiveSightListFragment requestFragment;

    public LiveAttentionPostBo(LiveRewardRankingListInterface item, boolean isBatch, LiveSightListFragment requestFragment) {
        this.item = item;
        this.isBatch = isBatch;
        this.requestFragment = requestFragment;
    }

    public LiveRewardRankingListInterface getItem() {
        return item;
    }

    public LiveSightListFragment getRequestFragment() {
        return requestFragment;
    }

    public boolean isBatch() {
        return isBatch;
    }
}
