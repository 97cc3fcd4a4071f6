/*
 * Wraps posts to the default EventBus instance, so listeners must register with that instance.
 * Empty events and plain messages go out as EmptyHolder and StringHolder objects; any other object
 * is posted as it is.
 */
package com.daltalix.tenstherapy.net;

import com.daltalix.tenstherapy.holder.EmptyHolder;
import com.daltalix.tenstherapy.holder.StringHolder;

import de.greenrobot.event.EventBus;

/**
 * EventBus帮助类，用以封装发送事件的细节
 */
public class EventBusHelper {

    public static void postEmptyEvent() {
        EventBus.getDefault().post(new EmptyHolder());
    }

    public static void postEvent(Object o) {
        EventBus.getDefault().post(o);
    }

    public static void postMessageEvent(String message) {
        EventBus.getDefault().post(new StringHolder(message));
    }

}
