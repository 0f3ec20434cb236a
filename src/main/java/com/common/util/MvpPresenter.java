package com.common.util;

/**
 * A presenter works for one view at a time, between attachView and detachView.
 */
public interface MvpPresenter<V> {

    void attachView(V view);

    void detachView();
}
