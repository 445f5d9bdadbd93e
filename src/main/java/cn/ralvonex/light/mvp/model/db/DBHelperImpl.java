/*
 * Database-backed DBHelper that passes each call, together with the stored Context, to the static
 * UserDBDataManager methods; the results are returned as they are.
 */
package cn.ralvonex.light.mvp.model.db;

import android.content.Context;

import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.data.UserDBDataManager;

import java.util.List;

public class DBHelperImpl implements DBHelper {

    /**
     * Kept for the lifetime of this helper and handed to every UserDBDataManager call.
     */
    private Context context;

    public DBHelperImpl(Context context) {
        this.context = context;
    }


    @Override
    public List<UserAccount> getUserAccountList(boolean includePassword, String currentLoginName) {
        return UserDBDataManager.getUserAccountList(context, includePassword, currentLoginName);
    }

    @Override
    public List<UserStoreBo> getUserList() {
        return UserDBDataManager.getUserList(context);
    }
}
