package com.galmevo.linkage.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.ixnezo.common.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** For the tests that go through the linkage: a fresh start, the main thread run, a login, the start page. */
public final class LinkageTestSupport {
    private LinkageTestSupport() {}

    /**
     * Each test is a fresh start of the app, but Robolectric keeps the static singletons between
     * tests: they begin anew here, so that no logged-in linkage is left behind.
     */
    public static void resetSingletons() throws Exception {
        reset(LinkageManager.class, "_instance");
        reset(LinkageCache.class, "INSTANCE");
        reset(UserManager.class, "instance");
        reset(Class.forName("com.ixnezo.utils.dict.NameDict"), "mInstance");
        Class<?> dict = Class.forName("com.ixnezo.utils.dict.DictUpdateHelper");
        set(dict, "mCurCommunityId", -1);
        set(dict, "updateOnce", false);
    }

    /** Sets a static field of the class back to null. */
    public static void reset(Class<?> c, String field) throws Exception {
        set(c, field, null);
    }

    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main thread until the events, downloads and their replays are all done. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && LinkageManager.getInstance().isDownTaskFinish();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(idle ? 5 : 20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main thread until the condition holds (answers from another thread), at most 5 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the start page's row of this name; the page it starts, or null. */
    public static Intent tapStartRow(int name) {
        String text = RuntimeEnvironment.getApplication().getString(name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) splash.findViewById(R.id.base_content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
                return shadowOf(splash).getNextStartedActivity();
            }
        }
        throw new AssertionError(text);
    }

    /** Creates the linkage account and logs in with it (password "pw"). */
    public static void login(String name) {
        LinkageManager lm = LinkageManager.getInstance();
        assertEquals(0, lm.userCreate(name, "pw"));
        settle();
        assertEquals(0, lm.userLogin(name, "pw"));
        settle();
    }
}
