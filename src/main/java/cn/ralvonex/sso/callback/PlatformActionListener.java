/*
 * Abstract base holding one action mode (authorize, show user or share) that callers set and read.
 */
package cn.ralvonex.sso.callback;

public abstract class PlatformActionListener {

  enum PlatformActionMode {

    ACITON_AUTHORIZE, ACTION_SHOWUSER, ACTION_SHARE;
  }
  
  private PlatformActionMode actionMode;

  public PlatformActionMode getAction() {
    return actionMode;
  }

  public void setAction(PlatformActionMode actionMode) {
    this.actionMode = actionMode;
  }

}
