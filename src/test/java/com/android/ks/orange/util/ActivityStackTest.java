package com.android.ks.orange.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Before
    public void listenToThisTestsApplication() {
        // The singleton listens to the Application it first saw; each test has a new one.
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
        ActivityStack.getInstance();
    }

    @Test
    public void finishAllEndsEveryLiveScreenWhileFinishTrackedEndsOnlyTheFlow() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.trackActivity(game);

        // A new game (SportGameActivity) ends the tracked game screens only.
        ActivityStack.finishTracked();
        assertTrue(game.isFinishing());
        assertFalse(main.isFinishing());

        // Login and exit end every screen, tracked or not, and forget the flow.
        Activity register = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().getStack().add(0, register);
        ActivityStack.getInstance().finishAll();
        assertTrue(main.isFinishing());
        assertTrue(register.isFinishing());
        assertTrue(ActivityStack.getInstance().getStack().isEmpty());
    }

    @Test
    public void topIsTheNewestScreenStillRunningAndDestroyedScreensLeaveTheStack() {
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).setup();
        ActivityStack.getInstance().getStack().add(0, second.get());
        ActivityStack.getInstance().getStack().add(1, third.get());
        assertSame(third.get(), ActivityStack.top());

        third.get().finish();
        assertSame(second.get(), ActivityStack.top());

        // Destroyed without finish (as the system may), the screen is gone from both lists.
        second.pause().stop().destroy();
        assertSame(main.get(), ActivityStack.top());
        assertEquals(Collections.singletonList(third.get()), ActivityStack.getInstance().getStack());
    }
}
