/*
 * Base activity that owns its presenters. A subclass registers them by calling addPresenter from
 * createPresenter. onCreate runs that after super.onCreate and then attaches every registered
 * presenter to this activity. onDestroy detaches each one, clears the list and then sets it to
 * null, so addPresenter must not be called after destroy.
 */
package com.common.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MvpActivity extends AppCompatActivity {
    protected List<MvpPresenter> mPresenterList = new ArrayList<>();

    protected abstract void createPresenter();

    /**
     * Returns the same presenter, so a subclass can keep a typed reference in one step.
     */
    protected MvpPresenter addPresenter(MvpPresenter presenter) {
        this.mPresenterList.add(presenter);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.createPresenter();
        if (this.mPresenterList != null && 0 < mPresenterList.size()) {
            Iterator iterator = this.mPresenterList.iterator();

            while (iterator.hasNext()) {
                MvpPresenter mMvpPresenter = (MvpPresenter) iterator.next();
                mMvpPresenter.attachView(this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPresenterList != null && 0 < mPresenterList.size()) {
            Iterator iterator = this.mPresenterList.iterator();

            while (iterator.hasNext()) {
                MvpPresenter mMvpPresenter = (MvpPresenter) iterator.next();
                mMvpPresenter.detachView();
            }

            this.mPresenterList.clear();
        }

        this.mPresenterList = null;
    }
}
