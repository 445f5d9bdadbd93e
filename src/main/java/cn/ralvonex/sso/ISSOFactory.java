/*
 * Supplies the array of SSOObject entries a login provider offers.
 */
package cn.ralvonex.sso;

import cn.ralvonex.sso.bo.SSOObject;

/**
 * @description SSO抽象工厂类
 */
public interface ISSOFactory {

  SSOObject[] getSSOList();
}
