/*
 * Plain holder of a vote option, filled through setters; until they are called, the id and count
 * are 0 and the title is null.
 */
package cn.ralvonex.bo;

/**
 * One option of a vote: its id, its text and how many votes it got.
 */
public class VoteOptionBo extends Entity {

    private static final long serialVersionUID = 1L;

    private int optionId;

    private String title;

    private int count;

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
