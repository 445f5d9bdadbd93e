package cn.ralvonex.sso.callback;

/**
 * Records which action the listener serves. The mode stays null until set.
 */
public abstract class PlatformActionListener {

  enum PlatformActionMode {

    ACITON_AUTHORIZE, ACTION_SHOWUSER, ACTION_SHARE;
  }
  
  private PlatformActionMode acticonMode;

  public PlatformActionMode getAction() {
    return acticonMode;
  }

  public void setAction(PlatformActionMode acticonMode) {
    this.acticonMode = acticonMode;
  }

}
