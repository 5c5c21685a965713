/*
 * Subscribers are kept in a map from subscriber object to the list of its matched methods, built
 * once by reflection in register; post walks every list and calls deliver for each method whose
 * parameter type accepts the event. deliver picks the thread from the method name's suffix and
 * checks registration again when the call actually runs. Sticky events live in a second map with
 * one entry per exact event class, so a later postSticky of the same class replaces the earlier
 * one.
 */
package com.talrilia.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kit's event bus. A subscriber registers itself; its public one-argument methods named
 * onEvent (run on the posting thread), onEventMainThread (run on the main thread),
 * onEventBackgroundThread and onEventAsync (run off the main thread) receive every posted event
 * whose class is the parameter's type or a subtype of it. A sticky event is kept and handed to
 * subscribers that register with registerSticky later.
 */
public class EventBus {
    /**
     * Volatile so that the double-checked creation in getDefault publishes a fully built bus to
     * other threads.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Keyed by the subscriber object itself; the lists are copy-on-write, so a post iterating one
     * is not disturbed by concurrent changes.
     */
    private final Map<Object, List<Subscription>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread serves both BackgroundThread and Async calls, so those calls run one at a time in
     * the order they were queued.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Starts the default bus afresh, with no subscribers, for a new application (the kit's context
     * does when it is made), so that the screens of an earlier one are no longer told.
     */
    public static EventBus newDefault() {
        // Only the static reference is replaced; code that still holds the previous bus keeps
        // using it, with its subscribers and its thread.
        synchronized (EventBus.class) {
            defaultInstance = new EventBus();
            return defaultInstance;
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final String mode;

        Subscription(Object subscriber, Method method, String mode) {
            this.subscriber = subscriber;
            this.method = method;
            // register only builds subscriptions for methods with exactly one parameter, so index
            // 0 always exists.
            this.eventType = method.getParameterTypes()[0];
            this.mode = mode;
        }
    }

    public void register(Object subscriber) {
        // Registering the same subscriber twice is a no-op; its method list is not rebuilt.
        if (subscriptions.containsKey(subscriber)) {
            return;
        }
        List<Subscription> list = new CopyOnWriteArrayList<>();
        // getMethods lists public methods, inherited ones included, so handlers declared in a
        // superclass are found too.
        for (Method method : subscriber.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("onEvent") || method.getParameterTypes().length != 1 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // Example: onEventMainThread gives mode "MainThread" and plain onEvent gives ""; a
            // name such as onEventFoo gives "Foo" and is skipped.
            String mode = name.substring("onEvent".length());
            if (mode.isEmpty() || mode.equals("MainThread") || mode.equals("BackgroundThread") || mode.equals("Async")) {
                list.add(new Subscription(subscriber, method, mode));
            }
        }
        // Stored even when empty, so a subscriber with no handler methods still counts as
        // registered.
        subscriptions.put(subscriber, list);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Subscription> list = subscriptions.get(subscriber);
        if (list == null) {
            return;
        }
        // Iterates a copy of the sticky events; a subscriber that was already registered still
        // receives them again here, because register returned early but this loop runs.
        for (Object event : new ArrayList<>(stickyEvents.values())) {
            for (Subscription s : list) {
                if (s.eventType.isInstance(event)) {
                    deliver(s, event);
                }
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        return subscriptions.containsKey(subscriber);
    }

    public void unregister(Object subscriber) {
        subscriptions.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        // Matching uses isInstance, so posting an Integer reaches both onEvent(Integer) and
        // onEvent(Object) handlers; the order across subscribers follows the map's iteration
        // order.
        for (List<Subscription> list : subscriptions.values()) {
            for (Subscription s : list) {
                if (s.eventType.isInstance(event)) {
                    deliver(s, event);
                }
            }
        }
    }

    public void postSticky(Object event) {
        // The event must not be null, since its class is read here before post's null check is
        // reached.
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    /** Forgets the sticky event of this class; returns it, or null. */
    public <T> T removeStickyEvent(Class<T> eventType) {
        // Looks up by exact class only; with no entry, cast(null) returns null.
        return eventType.cast(stickyEvents.remove(eventType));
    }

    public boolean removeStickyEvent(Object event) {
        // Removes only when the stored event for that class equals this object, so a newer
        // replacement of the same class is kept.
        return event != null && stickyEvents.remove(event.getClass(), event);
    }

    private void deliver(final Subscription s, final Object event) {
        // Read on the posting thread, before any handoff, to decide whether the call can run
        // inline.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs, so a subscriber unregistered between a post and a
                // queued run is skipped.
                if (!subscriptions.containsKey(s.subscriber)) {
                    return;
                }
                try {
                    s.method.invoke(s.subscriber, event);
                } catch (InvocationTargetException e) {
                    // A handler's exception is rethrown unwrapped from reflection; for calls run
                    // inline it leaves post on the posting thread and the remaining handlers of
                    // that post are not reached.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // MainThread runs inline only when already on the main thread; BackgroundThread is queued
        // only when posted from the main thread; Async is always queued; "" runs inline on the
        // posting thread.
        switch (s.mode) {
            case "MainThread":
                if (onMain) call.run();
                else mainHandler.post(call);
                break;
            case "BackgroundThread":
                if (onMain) background.execute(call);
                else call.run();
                break;
            case "Async":
                background.execute(call);
                break;
            default:
                call.run();
        }
    }
}
