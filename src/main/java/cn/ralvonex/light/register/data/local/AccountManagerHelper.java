/*
 * Writes a user's name, password and numeric id as one new row into the provider's users table
 * through a ContentResolver. The User overload only unpacks those three fields and passes them to
 * the String overload.
 */
package cn.ralvonex.light.register.data.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import cn.ralvonex.bo.User;

/**
 * 账号
 */

public class AccountManagerHelper {

    /**
     * 添加对象
     *
     * @param cr 内容解析器
     */
    public static void addUserData(ContentResolver cr, User user) {
        addUserData(cr, user.getUserName(), user.getPassword(), user.getLoginId());
    }

    /**
     * 添加用户信息至provider。
     *
     * @param cr          内容解析器
     * @param accountName 用户名
     * @param password    密码
     * @param userId      用户loginId
     */
    public static void addUserData(ContentResolver cr, String accountName, String password, int userId) {
        ContentValues values = new ContentValues();
        values.put("username", accountName);
        // A null or empty password is stored as an empty string, because the users table declares
        // password not null and a null value would cause the row to be rejected.
        if (!TextUtils.isEmpty(password)) {
            values.put("password", password);
        } else {
            values.put("password", "");
        }
        values.put("userid", userId);
        cr.insert(CountryCodeContentProvider.CONTENT_USERS, values);
    }
}
