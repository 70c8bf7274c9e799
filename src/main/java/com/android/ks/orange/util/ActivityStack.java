package com.android.ks.orange.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.ks.orange.KSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two lists of activities, both used on the main thread only.
 * <ul>
 * <li>The stack: the screens a flow registers on purpose, through trackActivity or getStack()
 * (the game screens, the registration flow), finished together by finishTracked or by the caller
 * walking getStack().</li>
 * <li>Every live activity of the process, kept by lifecycle callbacks registered on the first
 * getInstance() call (BaseActivity and BaseAppcompatActivity make that call before their
 * onCreate). top() and finishAll() use it.</li>
 * </ul>
 * A destroyed activity leaves both lists.
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> stack = new ArrayList<Activity>();
    /** Oldest first; the last one was the most recently created, started or resumed. */
    private final List<Activity> live = new ArrayList<Activity>();
    private boolean listening;

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        instance.listen();
        return instance;
    }

    /** Adds the activity to the stack once; a second call for the same activity does nothing. */
    public static void trackActivity(Activity activity) {
        ActivityStack s = getInstance();
        if (activity != null && !s.stack.contains(activity)) {
            s.stack.add(activity);
        }
    }

    /** Finishes every activity on the stack and empties it. */
    public static void finishTracked() {
        ActivityStack s = getInstance();
        List<Activity> copy = new ArrayList<Activity>(s.stack);
        s.stack.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The activity in front: the last one created, started or resumed that is not finishing (or the
     * last one at all when every live activity is finishing). Null only while no activity exists.
     */
    public static Activity top() {
        ActivityStack s = getInstance();
        for (int i = s.live.size() - 1; i >= 0; i--) {
            if (!s.live.get(i).isFinishing()) {
                return s.live.get(i);
            }
        }
        if (!s.live.isEmpty()) {
            return s.live.get(s.live.size() - 1);
        }
        return s.stack.isEmpty() ? null : s.stack.get(s.stack.size() - 1);
    }

    /** The stack itself: callers add at and remove from positions, and iterate it. */
    public List<Activity> getStack() {
        return stack;
    }

    public void remove(Activity activity) {
        stack.remove(activity);
    }

    /** Forgets the stack without finishing anything. */
    public void clearStack() {
        stack.clear();
    }

    /** Finishes every activity of the process, the caller included, and empties the stack. */
    public void finishAll() {
        List<Activity> all = new ArrayList<Activity>(live);
        for (Activity activity : stack) {
            if (!all.contains(activity)) {
                all.add(activity);
            }
        }
        stack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void listen() {
        if (listening) {
            return;
        }
        Application app = KSApplication.getInstance();
        if (app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                bringToFront(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                bringToFront(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                bringToFront(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                live.remove(activity);
                while (stack.remove(activity)) {
                    // the registration flow can add the same screen more than once
                }
            }
        });
        listening = true;
    }

    private void bringToFront(Activity activity) {
        live.remove(activity);
        live.add(activity);
    }
}
