/*
 * Base for fragments: wraps each subclass layout in a BackFrameLayout whose back listener calls
 * onBackPressed, and offers helpers that replace or pop fragments in R.id.layout_main.
 * Notifications arriving through onNotify, possibly from another thread, are posted to MyHandler.
 * MyHandler delivers them to onHandler on the handler's looper thread, and subclasses override
 * onHandler to react.
 */
package com.cysatro.cloudsee;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.common.util.view.BackFrameLayout;
import com.jovision.IHandlerLikeNotify;
import com.jovision.IHandlerNotify;

public abstract class BaseFragment extends Fragment implements IHandlerNotify, IHandlerLikeNotify {

    protected String ARGS = "ARGS";

    /**
     * Built with the no-arg Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment, which must have one.
     */
    protected MyHandler handler = new MyHandler(this);
    /**
     * Points at this instance; MyHandler dispatches through it so a concrete fragment's onHandler
     * override receives the messages.
     */
    private IHandlerNotify handlerNotify = this;
    protected BackFrameLayout mLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass view is wrapped rather than returned directly so the back listener and
        // focus handling apply to every subclass.
        View view = getLayout(inflater, container, savedInstanceState);
        mLayout = new BackFrameLayout(view.getContext());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.addView(view);

        if (mLayout != null) {
            // Focus is requested so the wrapper holds key focus when the view appears.
            mLayout.setFocusable(true);
            mLayout.setFocusableInTouchMode(true);
            mLayout.requestFocus();

            // Clickable so taps on empty areas are consumed here instead of reaching views
            // underneath.
            mLayout.setClickable(true);
            mLayout.setOnBackListener(new BackFrameLayout.OnBackListener() {
                @Override
                public void onBack() {
                    onBackPressed();
                }
            });

            hideInput();
        }
        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Default back handling pops one back-stack entry; subclasses override to intercept.
     */
    protected void onBackPressed() {
        backFragment();
    }

    protected abstract View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void hideInput() {
        if (mLayout != null) {
            // Uses the decor view's window token, so the keyboard is hidden for the whole window;
            // getActivity() must be non-null, so call only while attached.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        }
    }


    /**
     * 更改当前Fragment
     */
    protected boolean openFragment(Fragment fragment, Bundle args) {
        // The simple class name doubles as the tag, so fragments of the same class share a tag;
        // without addToBackStack, backFragment cannot return to the replaced fragment.
        String name = fragment.getClass().getSimpleName();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(R.id.layout_main, fragment, name)
                .commit();
        return true;
    }

    protected boolean openFragmentWithStack(Fragment fragment, Bundle args) {
        // Same as openFragment but records the transaction under the class name, which
        // backFragment(String) can later pop to.
        String name = fragment.getClass().getSimpleName();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .addToBackStack(name)
                .replace(R.id.layout_main, fragment, name)
                .commit();
        return true;
    }

    /**
     * 回退到上个Fragment
     */
    protected boolean backFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // popBackStack is asynchronous and does nothing when the stack is empty; true is returned
        // either way.
        fragmentManager.popBackStack();
        return true;
    }

    /**
     * 回退到上个Fragment
     */
    protected boolean backFragment(String name) {
        FragmentManager fragmentManager = getFragmentManager();
        //FragmentManager.POP_BACK_STACK_INCLUSIVE = 回退到未压栈时，并且不包括被压栈元素
        fragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        // Packs the four values into a Message so onHandler later runs on the handler's thread
        // rather than the caller's.
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        Log.e("onHandler", "what = " + what + "，arg1 = " + arg1 + "，arg2 = " + arg2 + "，obj " + (obj != null ? obj.toString() : ""));
    }

    protected class MyHandler extends Handler {
        private BaseFragment fragment;

        public MyHandler(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Calls through handlerNotify, so an overridden onHandler in the concrete fragment
            // runs.
            fragment.handlerNotify.onHandler(msg.what, msg.arg1, msg.arg2, msg.obj);
            super.handleMessage(msg);
        }
    }

}
