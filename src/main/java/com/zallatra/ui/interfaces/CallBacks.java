/*
 * Passes any object to an observer, and nests a callback for playback end and item clicks.
 */
package com.zallatra.ui.interfaces;

public interface CallBacks {

    void callbackObserver(Object object);

    interface playerCallBack{

        void onPlayingEnd();

        void onItemClickOnItem(Integer position);
    }

}
