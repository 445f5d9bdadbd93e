/*
 * Carries one blacklist flag, set by the constructor and changeable afterward through setInBlack.
 */
package cn.ralvonex.light.bo;

public class UpdateBlackRelationEvent {
    private boolean isInBlack = false;

    public UpdateBlackRelationEvent(boolean isInBlack) {
        this.isInBlack = isInBlack;
    }

    public boolean isInBlack() {
        return isInBlack;
    }

    public void setInBlack(boolean inBlack) {
        isInBlack = inBlack;
    }
}
