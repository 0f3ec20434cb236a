/*
 * Creates one presenter per activity in onCreate, attaches the activity as its view, and detaches
 * it in onDestroy.
 */
package com.cysatro.cloudsee;

import android.os.Bundle;

import com.common.util.MvpPresenter;
import com.common.util.MvpView;

/**
 * Activity with one presenter, made and attached in onCreate and detached in onDestroy.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseActivity {

    protected P mPresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // Unchecked cast: the subclass must implement V, or calls on the view fail later, when the
        // presenter uses it.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
