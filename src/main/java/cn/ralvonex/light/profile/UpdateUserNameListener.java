/*
 * Callback that receives a user name once it has been updated.
 */
package cn.ralvonex.light.profile;

public interface UpdateUserNameListener {
    /**
     * 通知已经更新成功的用户名
     * @param destUserName
     */
    void updateUserName(String destUserName);

}
