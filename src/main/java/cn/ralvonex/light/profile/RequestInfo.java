/*
 * Mutable holder for a block id, a user id and a flag, which default to null, 0 and false.
 */
package cn.ralvonex.light.profile;

/**
 * 数据请求信息
 */
public class RequestInfo {

  /**
   * 本组数据的Id
   */
  private String blockId = null;

  /**
   * 用户Id
   */
  private int userId = 0;

  /**
   * Read through isFromApplied and set through setFrom; toString leaves it out.
   */
  private boolean isFrom = false;

  /**
   * 返回本组数据的Id
   */
  public String getBlockId() {
    return blockId;
  }

  /**
   * 返回用户Id
   */
  public int getUserId() {
    return userId;
  }

  public boolean isFromApplied() {
    return isFrom;
  }

  /**
   * 设置本组数据的Id
   */
  public void setBlockId(String blockId) {
    this.blockId = blockId;
  }

  public void setFrom(boolean isFrom) {
    this.isFrom = isFrom;
  }

  /**
   * 设置用户Id
   */
  public void setUserId(int userId) {
    this.userId = userId;
  }

  @Override
  public String toString() {
    return "RequestInfo [blockId=" + blockId + ", userId=" + userId + "]";
  }

}
