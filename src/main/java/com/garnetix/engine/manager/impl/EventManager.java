/*
 * Keeps a map from event class name to the handlers that have a method annotated with Handle for
 * that event, and delivers dispatched events by reflection. register and unregister scan every
 * declared method of a handler's class and its superclasses. dispatch looks up the handlers for
 * the event's runtime class name and scans each handler's methods again, invoking every one whose
 * Handle names that exact class. Each handler collection is locked while it is changed or walked,
 * and OnceEventHandler instances are removed after their first delivery.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.EventBus;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.OnceEventHandler;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class EventManager implements EventBus {

    /**
     * Keys come from Class.getName on both sides, so an event subclass reaches only handlers
     * annotated with that subclass itself, not with its parent type.
     */
    private ConcurrentHashMap<String, Collection<EventHandler>> handlersByEvent = new ConcurrentHashMap<String, Collection<EventHandler>>();

    @Override
    public final void init(GarnetixRunConfig config)
    {
    }

    @Override
    public final void release()
    {
        // The null check lets release run twice without failing, and dispatch checks for the same
        // null, so it does nothing after release.
        if (this.handlersByEvent != null)
        {
            this.handlersByEvent.clear();
            this.handlersByEvent = null;
        }
    }

    @Override
    public final void register(EventHandler handler)
    {
        // Each annotated method adds the handler once more, so one handler with two methods for
        // the same event, or the same handler registered twice, leaves duplicate entries in that
        // queue.
        for (Method method : collectDeclaredMethods(handler.getClass()))
        {
            Handle methodAnnotation = (Handle)method.getAnnotation(Handle.class);
            if (methodAnnotation != null)
            {
                String eventName = methodAnnotation.value().getName();

                Collection<EventHandler> handlers =
                        handlersByEvent.get(eventName);

                // putIfAbsent followed by a fresh get means two threads registering the first
                // handler for an event both end up adding to the same queue, whichever thread
                // created it.
                if (handlers == null)
                {
                    handlersByEvent.putIfAbsent(eventName, new ConcurrentLinkedQueue<EventHandler>());
                    handlers = handlersByEvent.get(eventName);
                }

                synchronized (handlers)
                {
                    handlers.add(handler);
                }
            }
        }
    }

    @Override
    public final void unregister(EventHandler handler)
    {
        for (Method method : collectDeclaredMethods(handler.getClass()))
        {
            Handle methodAnnotation = (Handle)method.getAnnotation(Handle.class);

            if (methodAnnotation != null)
            {
                String eventName = methodAnnotation.value().getName();
                // removeHandler drops one occurrence per annotated method, matching the one entry
                // per method that register added.
                removeHandler(eventName, handler);
            }
        }
    }

    @Override
    public final  <T extends Event> void dispatch(T event)
    {
        // Lookup uses the exact runtime class name, and an event with no registered handlers is
        // ignored.
        String eventName = event.getClass().getName();

        if (this.handlersByEvent != null)
        {
            Collection<EventHandler> handlers =
                    (Collection)this.handlersByEvent.get(eventName);

            if (handlers != null)
            {
                // Holding the lock makes register and removeHandler on other threads wait until
                // delivery finishes. The same thread can still remove a OnceEventHandler inside
                // this loop because Java monitors are reentrant, and a ConcurrentLinkedQueue
                // iterator tolerates that removal.
                synchronized (handlers)
                {
                    for (EventHandler handler : handlers)
                    {
                        for (Method method : collectDeclaredMethods(handler.getClass()))
                        {
                            Handle methodAnnotation = (Handle)method.getAnnotation(Handle.class);

                            if ((methodAnnotation != null) && (eventName.equals( methodAnnotation.value().getName())))
                            {
                                try
                                {
                                    // setAccessible allows private and inherited handler methods
                                    // to be invoked. A failure in one method is logged and does
                                    // not stop delivery to the other methods and handlers.
                                    method.setAccessible(true);
                                    method.invoke(handler, event);
                                }
                                catch (Exception e)
                                {
                                    Logger.logWarn("EventManager", "Cannot invoke this method : " + method.getName());
                                    Logger.logException(e);
                                }

                                // one-shot handlers are dropped after their first delivery
                                if ((handler instanceof OnceEventHandler))
                                    removeHandler(methodAnnotation.value().getName(), handler);
                            }
                        }
                    }
                }
            }
        }
    }

    private void removeHandler(String eventName, EventHandler handler)
    {
        // An unknown event name returns early. A queue that becomes empty stays in the map and is
        // reused by later registrations.
        Collection<EventHandler> handlers = (Collection)this.handlersByEvent.get(eventName);
        if (handlers == null)
        {
            return;
        }
        synchronized (handlers)
        {
            if (handlers.contains(handler))
            {
                handlers.remove(handler);
            }
        }
    }

    private static Method[] collectDeclaredMethods(Class<?> clazz)
    {
        List<Method> methods = new ArrayList<Method>();

        // The walk goes up to and including Object, so overridden methods appear once for every
        // class that declares them.
        while (clazz != null)
        {
            for (Method method : clazz.getDeclaredMethods())
            {
                methods.add(method);
            }
            clazz = clazz.getSuperclass();
        }

        return (Method[])methods.toArray(new Method[methods.size()]);
    }
}
