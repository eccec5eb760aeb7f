/*
 * Runs the home-screen widget under Robolectric as a launcher would. The shadow widget manager
 * renders the widget's views for a widget id, and runStartedService hands the last intent the app
 * started to a single WidgetService. Each test logs in, adds rules with shortcuts through
 * LinkageManager, runs the service and reads the widget's slots; a tap on a slot starts the
 * service again. Shared singletons and the widget's static rule list are reset first, so rules
 * from one test cannot reach the next.
 */
package com.ixnezo.utils.widget;

import static com.galmevo.linkage.datas.LinkageTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-screen widget as a launcher holds it: put on the home screen with Robolectric's
 * AppWidgetManager, its service run with the intents the receiver and the taps start, the rules
 * coming from the stand-in cloud's web service over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class FastRulesWidgetTest {
    /**
     * Serial numbers used as the trigger and the executive of every rule that addRuleWithShortcut
     * adds.
     */
    static final long MOTION = 7101000011L, BOX = 7101000014L;

    Application app;
    LinkageManager lm;
    ShadowAppWidgetManager widgets;
    int widgetId;
    /**
     * Kept while the service lives; set to null when a test destroys it, so the next run builds a
     * new one.
     */
    ServiceController<WidgetService> service;

    @Before
    public void freshStart() throws Exception {
        // Runs before activity setup, so the widget starts with no rules held from an earlier
        // test.
        LinkageTestSupport.resetSingletons();
        LinkageTestSupport.reset(FastRulesWidgets.class, "mRules");
        app = RuntimeEnvironment.getApplication();
        lm = LinkageManager.getInstance();
        Robolectric.buildActivity(BaseActivity.class).setup();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void reset() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    /** Hands the services the app started (the last one wins) to the widget's service. */
    void runStartedService() {
        Intent last = null;
        // Drains the queue of started services; only the last intent is delivered, and earlier
        // ones are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        assertNotNull(last);
        assertEquals(WidgetService.class.getName(), last.getComponent().getClassName());
        // Created once and reused for later commands, as a running service would be.
        if (service == null) {
            service = Robolectric.buildService(WidgetService.class, last).create();
        }
        service.withIntent(last).startCommand(0, 1);
    }

    View slot(int id) {
        // Reads from the view the shadow manager last rendered for the current widgetId; to read
        // another widget, switch widgetId first.
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    String name(int id) {
        return ((TextView) slot(id)).getText().toString();
    }

    int addRuleWithShortcut(int idx, String name) {
        LnkgRuleExport rule = lm.generateEmptyRule(1);
        // A rule with one trigger and one executive, both given by serial number.
        rule.config.triggers.get(0).sn.add(MOTION);
        rule.config.executives.get(0).sn.add(BOX);
        assertEquals(0, lm.communityRuleSet(rule));
        LinkageTestSupport.settle();
        // Takes the last rule in the list as the new one, which holds only while added rules are
        // appended at the end.
        int id = lm.getRules().get(lm.getRules().size() - 1).ruleId;
        // The shortcut index counts from 0: index 2 is slot 3 (click_3, name_c), and index 0 is
        // slot 1 (click_1, name_a).
        assertEquals(0, lm.setShortcutOfCurCommunity(idx, name, id, ""));
        LinkageTestSupport.settle();
        return id;
    }

    @Test
    public void onTheHomeScreenItListsTheShortcutRulesRunsATappedOneAndRefreshes() throws Exception {
        widgetId = widgets.createWidget(FastRulesWidgets.class, R.layout.fast_rules);
        assertTrue(Config.getInstance().getWidgetEnable());
        // Before login, slot 1 shows its disabled view.
        assertEquals(View.VISIBLE, slot(R.id.widget_shortcat_click_1_disable).getVisibility());

        // logging in tells the widget to ask for the rules
        LinkageTestSupport.login("ann");
        int ruleId = addRuleWithShortcut(2, "Box on");
        runStartedService();
        until(() -> slot(R.id.widget_shortcat_click_3).getVisibility() == View.VISIBLE);
        assertEquals("Box on", name(R.id.widget_shortcat_name_c));
        // Only slot 3 has a rule, so slot 1 still shows its disabled view.
        assertEquals(View.VISIBLE, slot(R.id.widget_shortcat_click_1_disable).getVisibility());
        // a widget put there later is drawn from the rules the receiver got before
        int first = widgetId;
        widgetId = widgets.createWidget(FastRulesWidgets.class, R.layout.fast_rules);
        assertEquals("Box on", name(R.id.widget_shortcat_name_c));
        // Back to the first widget, so that slot() reads it again.
        widgetId = first;

        // a tap runs the rule through the web service
        slot(R.id.widget_shortcat_click_3).performClick();
        runStartedService();
        until(() -> app.getString(R.string.quick_btn_execute_success).equals(ShadowToast.getTextOfLatestToast()));
        // Lets the rule list refresh, so the first rule's last run time can be read.
        LinkageTestSupport.settle();
        assertTrue(lm.getRules().get(0).last_exec_time > 0);

        // refresh asks again
        int second = addRuleWithShortcut(0, "Second");
        slot(R.id.widget_shortcat_click_refresh).performClick();
        runStartedService();
        until(() -> slot(R.id.widget_shortcat_click_1).getVisibility() == View.VISIBLE);
        assertEquals("Second", name(R.id.widget_shortcat_name_a));
        // The new rule takes slot 1, while the first rule stays at index 0 of the list.
        assertEquals(ruleId, lm.getRules().get(0).ruleId);

        // the system ended the service; a tap starts it again, which asks for the list and runs the rule
        service.destroy();
        service = null;
        // Clears the earlier success toast, so the wait below needs a new one.
        ShadowToast.reset();
        slot(R.id.widget_shortcat_click_1).performClick();
        runStartedService();
        until(() -> app.getString(R.string.quick_btn_execute_success).equals(ShadowToast.getTextOfLatestToast()));
        LinkageTestSupport.settle();
        assertEquals(second, lm.getRules().get(1).ruleId);
        assertTrue(lm.getRules().get(1).last_exec_time > 0);
    }

    @Test
    public void aStaleKeyIsRenewedAndARuleTheHomeNoLongerHasSendsTheUserToTheApp() throws Exception {
        widgetId = widgets.createWidget(FastRulesWidgets.class, R.layout.fast_rules);
        LinkageTestSupport.login("ann");
        int ruleId = addRuleWithShortcut(0, "Box on");
        // Kept to show below that the renewed key is really new.
        String key = Config.getInstance().getWidgetKey();
        Config.getInstance().setWidgetKey("stale");
        runStartedService();
        // result 1: the library gets a new key, which the widget then uses
        until(() -> !Config.getInstance().getWidgetKey().equals("stale"));
        // The renewed key differs from both the stale value and the key held before it.
        assertTrue(!key.equals(Config.getInstance().getWidgetKey()));
        // After the renewal, slot 1 stays hidden until a refresh asks for the list again.
        assertEquals(View.GONE, slot(R.id.widget_shortcat_click_1).getVisibility());
        slot(R.id.widget_shortcat_click_refresh).performClick();
        runStartedService();
        until(() -> slot(R.id.widget_shortcat_click_1).getVisibility() == View.VISIBLE);

        // result 2: the rule is gone, the app opens
        assertEquals(0, lm.communityRuleDel(ruleId));
        LinkageTestSupport.settle();
        slot(R.id.widget_shortcat_click_1).performClick();
        runStartedService();
        until(() -> app.getString(R.string.linkage_widget_jump_to_app).equals(ShadowToast.getTextOfLatestToast()));
        // Runs the main looper's tasks due within 2 s; after them, the app's start screen has been
        // launched.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The start screen is launched from the service, not from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
