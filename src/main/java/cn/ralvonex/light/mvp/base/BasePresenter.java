/*
 * Presenter lifecycle hooks, start and destory, inherited by the login presenters.
 */
package cn.ralvonex.light.mvp.base;

public interface BasePresenter {

    void start();

    void destory();
}
