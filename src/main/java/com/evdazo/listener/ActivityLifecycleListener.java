package com.evdazo.listener;

/**
 * Listener told when the activity it belongs to is paused.
 */
public interface ActivityLifecycleListener {

    void onPause();
}
