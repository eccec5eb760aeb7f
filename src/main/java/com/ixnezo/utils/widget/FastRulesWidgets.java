/*
 * Provides a home-screen widget with six rule shortcut buttons and a refresh button, each of which
 * starts WidgetService with a "command" rule id. WidgetService answers with a WIDGETUPDATE
 * broadcast carrying a FastRuleListBean. onReceive stores it in the static mRules and redraws
 * every instance of this widget. The WIDGETNEEDUPDATE and device-list actions instead start the
 * service with command 0 to fetch the list again. onEnabled and onDisabled record the widget state
 * in Config and start or stop the service.
 */
package com.ixnezo.utils.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;

/**
 * Implementation of App Widget functionality.
 */
public class FastRulesWidgets extends AppWidgetProvider {
	/**
	 * WidgetService sends this action with the rule bean under the extra "name".
	 */
	public final static String WIDGETUPDATE = "android.fastrules.widgets.UPDATE";
	/**
	 * Receiving this action makes the provider start a list refresh through WidgetService.
	 */
	public final static String WIDGETNEEDUPDATE = "android.fastrules.widgets.need.UPDATE";
	/**
	 * The framework creates a new receiver object for each broadcast, so the rules are kept in
	 * the class: a later onUpdate draws the rules an earlier onReceive got.
	 */
	private static FastRuleListBean mRules;

	/**
	 * 填充数据
	 *
	 * @param views
	 */
	private void initViewByData(RemoteViews views, Context context) {
		// Exactly six entries are required. A null bean, a missing array or any other length shows
		// all six slots as disabled placeholders.
		if (mRules == null || mRules.mFastRules == null || mRules.mFastRules.length != 6) {
			views.setViewVisibility(R.id.widget_shortcat_click_1, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.VISIBLE);
			views.setViewVisibility(R.id.widget_shortcat_click_2, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.VISIBLE);
			views.setViewVisibility(R.id.widget_shortcat_click_3, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.VISIBLE);
			views.setViewVisibility(R.id.widget_shortcat_click_4, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.VISIBLE);
			views.setViewVisibility(R.id.widget_shortcat_click_5, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.VISIBLE);
			views.setViewVisibility(R.id.widget_shortcat_click_6, View.GONE);
			views.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.VISIBLE);
		} else {
			// Each of the six slots follows the same pattern: a null entry or one not marked valid
			// shows the disabled view, and a valid one shows its name and is bound to its rule id.
			if (mRules.mFastRules[0] != null && mRules.mFastRules[0].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_1, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_a, mRules.mFastRules[0].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[0].rule_id);
				// Request codes 1 to 6 for the slots and 7 for refresh keep the PendingIntents
				// apart, because the Intents differ only in extras, which PendingIntent matching
				// ignores. FLAG_UPDATE_CURRENT puts the current rule id into an existing one.
				PendingIntent pIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_1, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_1, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_1_disable, View.VISIBLE);
			}
			if (mRules.mFastRules[1] != null && mRules.mFastRules[1].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_2, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_b, mRules.mFastRules[1].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[1].rule_id);
				PendingIntent pIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_2, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_2, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_2_disable, View.VISIBLE);
			}
			if (mRules.mFastRules[2] != null && mRules.mFastRules[2].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_3, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_c, mRules.mFastRules[2].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[2].rule_id);
				PendingIntent pIntent = PendingIntent.getService(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_3, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_3, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_3_disable, View.VISIBLE);
			}
			if (mRules.mFastRules[3] != null && mRules.mFastRules[3].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_4, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_d, mRules.mFastRules[3].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[3].rule_id);
				PendingIntent pIntent = PendingIntent.getService(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_4, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_4, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_4_disable, View.VISIBLE);
			}
			if (mRules.mFastRules[4] != null && mRules.mFastRules[4].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_5, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_e, mRules.mFastRules[4].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[4].rule_id);
				PendingIntent pIntent = PendingIntent.getService(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_5, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_5, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_5_disable, View.VISIBLE);
			}
			if (mRules.mFastRules[5] != null && mRules.mFastRules[5].isVaild) {
				views.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_6, View.VISIBLE);
				views.setTextViewText(R.id.widget_shortcat_name_f, mRules.mFastRules[5].rule_name);

				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("command", mRules.mFastRules[5].rule_id);
				PendingIntent pIntent = PendingIntent.getService(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_shortcat_click_6, pIntent);
			} else {
				views.setViewVisibility(R.id.widget_shortcat_click_6, View.GONE);
				views.setViewVisibility(R.id.widget_shortcat_click_6_disable, View.VISIBLE);
			}
		}

		// Refresh is bound in both branches. Command 0 makes WidgetService query the list instead
		// of running a rule.
		Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra("command", 0);
		PendingIntent pIntent = PendingIntent.getService(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_shortcat_click_refresh, pIntent);
	}

	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
	                             int appWidgetId) {

		// Each update draws a full RemoteViews from whatever mRules holds.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fast_rules);
		initViewByData(views, context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * If no WIDGETUPDATE has arrived in this process, mRules is null and every slot is drawn
	 * disabled.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// WidgetService.onStartCommand checks this flag and ignores commands while it is false.
		Config.getInstance().setWidgetEnalbe(true);
		Intent intent = new Intent(context, WidgetService.class);
		// The intent has no "command" extra, so the service reads the default 0 and queries the
		// list.
		context.startService(intent);
	}

	@Override
	public void onDisabled(Context context) {
		Config.getInstance().setWidgetEnalbe(false);
		Intent intent = new Intent(context, WidgetService.class);
		context.stopService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WIDGETUPDATE.equals(action)) {
			// The static rules are replaced even when the extra is absent, because
			// getSerializableExtra then returns null, and all slots are drawn disabled.
			mRules = (FastRuleListBean) intent.getSerializableExtra("name");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context, FastRulesWidgets.class);
			int appWidgetIds[] = appWidgetManager.getAppWidgetIds(componentName);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fast_rules);
			initViewByData(views, context);
			// One RemoteViews is applied to every instance of this provider.
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		} else if (WIDGETNEEDUPDATE.equals(action) || "broadcast_intent_action_update_dev_list".equals(action)) {
			Intent serviceIntent = new Intent(context, WidgetService.class);
			// Setting the package limits resolution to this app's own service.
			serviceIntent.setPackage(context.getPackageName());
			serviceIntent.putExtra("command", 0);
			context.startService(serviceIntent);
		}
		// The superclass still dispatches the standard widget actions to onUpdate, onEnabled and
		// onDisabled.
		super.onReceive(context, intent);
	}
}
