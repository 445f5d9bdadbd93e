/*
 * Read access to stored user records: saved accounts and the stored user list.
 */
package cn.ralvonex.light.mvp.model.db;

import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;

import java.util.List;

public interface DBHelper {

    List<UserAccount> getUserAccountList(boolean includePassword, String currentLoginName);

    List<UserStoreBo> getUserList();
}
