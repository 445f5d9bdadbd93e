/*
 * Callback a live tab view implements. Getters return the lists it currently holds for
 * recommendations, two rankings and rooms, and the show methods hand it new lists. The rest drive
 * refresh indicators, error reporting and paging, with pageNo passed alongside room results.
 */
package cn.ralvonex.light.tab;

import cn.ralvonex.bo.Entity;

import java.util.List;

public interface LiveTabCallback {
    void onSmoothToHead();

    List<Entity> getRecommendLive();

    List<Entity> getRicherRankingList();

    List<Entity> getAnchorRankingList();

    List<Entity> getLiveRooms();

    void showRecommendLive(List<Entity> entityList);

    void showRicherRankingList(List<Entity> entityList);

    void showAnchorRankingList(List<Entity> entityList);

    void showHeaderRefresh();

    void dismissRefresh();

    void onErrorMsg(int failure, int requestId, String message);

    void onBackLivePageNo(int pageNo);

    void showLiveRooms(List<Entity> result, int pageNo);
}
