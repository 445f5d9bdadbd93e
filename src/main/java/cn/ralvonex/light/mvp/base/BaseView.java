/*
 * Lets a view receive its presenter, typed by the contract's own Presenter interface.
 */
package cn.ralvonex.light.mvp.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
