/*
 * Carries a red packet amount and an increase flag; the flag is fixed at construction, while the
 * amount can be changed through its setter.
 */
package cn.ralvonex.light.live.event;

public class LiveRedpacketEvent {
  private double getAmount;
  private boolean isIncrease = false;


  public LiveRedpacketEvent(double getAmount, boolean isIncrease) {
    this.getAmount = getAmount;
    this.isIncrease = isIncrease;
  }

  public double getGetAmount() {
    return getAmount;
  }

  public void setGetAmount(double getAmount) {
    this.getAmount = getAmount;
  }

  public boolean isIncrease() {
    return isIncrease;
  }

}
