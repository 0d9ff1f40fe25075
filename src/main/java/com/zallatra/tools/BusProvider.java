package com.zallatra.tools;

import com.google.common.eventbus.EventBus;

/**
 * The app-wide Guava event bus: subscribers mark their handlers with Guava's @Subscribe. Events
 * are delivered on the posting thread. Unregistering an object that has no handler methods does
 * nothing.
 */
public class BusProvider {

    private static final EventBus BUS = new EventBus();

    public static EventBus getInstance() {
        return BUS;
    }
}
