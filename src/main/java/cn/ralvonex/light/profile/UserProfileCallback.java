/*
 * Declares the callbacks a profile screen implements to receive loaded user data: basic and extra
 * info, note and group counts, follow and block relations, button refreshes, error messages,
 * fast-register status and a mood post. The interface fixes no call order.
 */
package cn.ralvonex.light.profile;

import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.twitter.bo.TwitterBo;

public interface UserProfileCallback {

    void onUpdateUserInfo(RalvonexUserBo userBo);

    void onUpdateFriendBtn();

    void onUpdateNoteCount(UserComposeCount userComposeCount);

    void onUpdateRelation(boolean isFollow, boolean isBlack);

    void onUpdateBlackBtn(boolean isBlack);

    void onUpdateBlackRelation(UserBlackRelation userBlackRelation);

    void onUpdateBuluoCount(MicrobbsCounts microbbsCounts);

    void onErrorMessage(int type, int answer_like_es, String es);

    void onUpdateMoreUserInfo(RalvonexUserBo userInfo);

    void onIsFastRegisterUser(boolean isFastRegister);

    void onLoadMood(TwitterBo twitterBo);
}
