/*
 * Lets a presenter show a toast, link state text and video type.
 */
package com.cysatro.cloudsee.fragment;

import com.common.util.MvpView;

public interface IVideoView extends MvpView{
    void toast(String msg);
    void setLinkState(String linkState);
    void setVideoType(int type);
}
