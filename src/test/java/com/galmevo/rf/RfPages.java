package com.galmevo.rf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.SplashActivity;
import com.galmevo.history.CommHistoryUiItem;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.StandInState;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Tests' way to the RF pages: as the start's device list opens them, and what they show. */
public final class RfPages {
    private RfPages() {}

    /** The intent the device's type starts for its control page (handle in the extras). */
    public static Intent controlPage(String name) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DevInfo dev = StandInState.device(name);
        WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        Bundle extras = new Bundle();
        extras.putInt("handle", dev.handle);
        type.gotoControlPage(splash, extras);
        return shadowOf(splash).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view under root with this text. */
    public static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A history list as its adapter holds it: each day's text, then each record's title and text. */
    public static List<String> historyRows(View list) {
        ExpandableListView view = (ExpandableListView) list;
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.add(((TextView) adapter.getGroupView(g, true, null, view)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                CommHistoryUiItem item = (CommHistoryUiItem) adapter.getChild(g, c);
                out.add(item.desc == null ? item.title : item.title + ": " + item.desc);
            }
        }
        return out;
    }

    /**
     * The rows a history list should show for the stand-in device's records: newest first, each
     * day's text before its records, each record as rows gives it (newest first).
     */
    public static List<String> byDay(int handle, List<String> rows) {
        List<String> out = new ArrayList<>();
        String day = "";
        List<Object> records = StandInState.node(handle).getJSONArray("history");
        for (int i = records.size() - 1; i >= 0; i--) {
            String time = Timer.getTime(((JSONObject) records.get(i)).getIntValue("timestamp"), "yyyy/MM/dd E");
            if (!day.equals(time)) {
                day = time;
                out.add(day);
            }
            out.add(rows.get(records.size() - 1 - i));
        }
        return out;
    }

    /** Scrolls a history list as a finger does, stopping with this flat position on top. */
    public static void scrollTo(ExpandableListView list, int position) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, position, 1, list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The day of a device's oldest record, in this form. */
    public static String oldestDay(int handle, String form) {
        return Timer.getTime(StandInState.node(handle).getJSONArray("history").getJSONObject(0).getIntValue("timestamp"), form);
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
