/*
 * Carries the login user's follow and fan ids as text, for example as built by
 * TwitterApi.getRelation.
 */
package cn.ralvonex.twitter.model;

import java.util.List;

/**
 * The login user's relations: the ids (as text) of the users followed and of the fans.
 */
public class RelationResult {

    private final List<String> followList;
    private final List<String> fanList;

    /**
     * Keeps the lists it is given rather than copies, so later changes to those lists show through
     * the getters.
     */
    public RelationResult(List<String> followList, List<String> fanList) {
        this.followList = followList;
        this.fanList = fanList;
    }

    public List<String> getFollowList() {
        return followList;
    }

    public List<String> getFanList() {
        return fanList;
    }
}
