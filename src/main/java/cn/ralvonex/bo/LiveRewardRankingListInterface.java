/*
 * Read-only view of a ranking entry's id, image, name, level, gender, live state, attention flag
 * and price, plus one setter for the attention flag.
 */
package cn.ralvonex.bo;

public interface LiveRewardRankingListInterface {


    int getId();

    String getImgUrl();

    String getAnchorName();

    int getLevel();
    int getGender();
    boolean isLiving();
    boolean isPaidAttention();
    String getPrice();


    /**
     * 置成已关注
     * @param isAttention
     */
    void setPaidAttention(boolean isAttention);
}
