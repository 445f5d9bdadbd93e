/*
 * Single entry point for the model layer. It implements both the database and HTTP interfaces and
 * forwards each call unchanged to the helper injected for that side. Callers therefore use one
 * object, and the storage can be replaced by passing other DBHelper or HttpHelper implementations.
 */
package cn.ralvonex.light.mvp.model;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.mvp.model.db.DBHelper;
import cn.ralvonex.light.mvp.model.http.HttpHelper;

import java.util.List;

public class DataManager implements DBHelper, HttpHelper {

    private DBHelper mDBHelper;
    private HttpHelper mHttpHelper;

    /**
     * The helpers are stored without checks, so a null one fails only when one of its methods is
     * first called.
     */
    public DataManager(DBHelper dbHelper, HttpHelper httpHelper) {
        this.mDBHelper = dbHelper;
        this.mHttpHelper = httpHelper;
    }


    @Override
    public List<UserAccount> getUserAccountList(boolean includePassword, String currentLoginName) {
        return mDBHelper.getUserAccountList(includePassword, currentLoginName);
    }

    @Override
    public List<UserStoreBo> getUserList() {
        return mDBHelper.getUserList();
    }

    @Override
    public ClientRecvObject login(String userName, String password) {
        return mHttpHelper.login(userName, password);
    }
}
