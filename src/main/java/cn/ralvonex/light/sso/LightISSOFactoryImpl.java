/*
 * Supplies the three single sign-on choices (wxchat, qq, sinaweibo), each as a key with an icon
 * and a label string. getFirstSSOList returns the same keys, labels and order, but with the _f
 * icon variants. Each call builds a new array, so callers may change it freely.
 */
package cn.ralvonex.light.sso;

import cn.ralvonex.light.R;
import cn.ralvonex.sso.ISSOFactory;
import cn.ralvonex.sso.bo.SSOObject;

public class LightISSOFactoryImpl implements ISSOFactory {
    @Override
    public SSOObject[] getSSOList() {
        SSOObject[] ssos = {
                new SSOObject("wxchat", R.drawable.ic_wechat_login, R.string.login_wxchat),
                new SSOObject("qq", R.drawable.ic_qq_login, R.string.login_qq),
                new SSOObject("sinaweibo", R.drawable.ic_sinaweibo_login, R.string.login_sinaweibo),
        };

        return ssos;
    }

    /**
     * Not part of the ISSOFactory override, so callers need this concrete type to reach it.
     */
    public  SSOObject[] getFirstSSOList(){
        SSOObject[] ssos = {
                new SSOObject("wxchat", R.drawable.ic_wechat_login_f, R.string.login_wxchat),
                new SSOObject("qq", R.drawable.ic_qq_login_f, R.string.login_qq),
                new SSOObject("sinaweibo", R.drawable.ic_sinaweibo_login_f, R.string.login_sinaweibo),
        };

        return ssos;
    }
}
