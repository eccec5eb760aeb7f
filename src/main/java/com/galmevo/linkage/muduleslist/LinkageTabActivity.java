package com.galmevo.linkage.muduleslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

/**
 * The linkage page: the home's rules, or, while it has none, the templates to make one from. The
 * two lists are its tabs; it shows the one that fits as the lists report whether rules exist.
 */
public class LinkageTabActivity extends BaseSimpleTabActivity {
    private static final int TAB_RULES = 0, TAB_MODULES = 1;

    private final BroadcastReceiver ruleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCurrentTab(intent.getBooleanExtra("hasRule", true) ? TAB_RULES : TAB_MODULES);
        }
    };

    @Override
    protected Class[] getChildPages() {
        return new Class[] {RulesListNewActivity.class, ModulesListNewActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {R.drawable.tab_linkage_rules, R.drawable.tab_linkage_modules};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {R.string.linkage_tab_rules, R.string.linkage_tab_modules};
    }

    @Override
    protected void refreshTitle() {
        setTitle(getString(R.string.linkage_title));
    }

    @Override
    protected void initOrRefreshUi() {
        // the lists swap by the rule state alone: the templates' tab sends back to the rules
        // whenever rules exist
        tabHost.getTabWidget().setVisibility(View.GONE);
        registerReceiver(ruleStateReceiver, new IntentFilter(LinkageManager.BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(ruleStateReceiver);
        super.onDestroy();
    }
}
