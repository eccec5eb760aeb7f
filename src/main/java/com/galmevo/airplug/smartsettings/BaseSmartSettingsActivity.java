/*
 * Builds a device's settings page from rows that a subclass supplies, and redraws them whenever a
 * refresh is asked for. onCreate reads the handle and creates cmdHandler, which passes first and
 * last commands to doSendCmd and refreshes to refreshItems. It then checks the device, lets the
 * subclass read its extras, and sets the layout. initSubView finds the header and the row
 * container. After that, onResume and this device's refresh events lead to refreshItems, which
 * inflates one view per SmartSettingsItem.
 */
package com.galmevo.airplug.smartsettings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;

/**
 * A device's settings as a list of rows (SmartSettingsItem) under a header. The page for the
 * device of the extra "handle" gives its rows in onProvideItems, which runs again on each refresh
 * (on resume, and after the device's events); commands go through cmdHandler to doSendCmd.
 */
public abstract class BaseSmartSettingsActivity extends BaseActivity {

    /** The kind of settings page: its title and header. */
    public enum UIType {
        SMART_SECURITY(R.string.smart_settings_security),
        SMART_GATEWAY(R.string.smart_settings_gateway);

        /**
         * String resource used both as the activity title and as the default list head.
         */
        final int titleRes;

        UIType(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * Holds 0 when the intent has no "handle" extra; CallbackHandler compares incoming event
     * handles against it.
     */
    protected int mHandle;
    /**
     * Stays null when obtainDevFlag is false, unless a subclass calls initDefaultDevInfo itself;
     * obtainRebootItem then returns null.
     */
    protected DevInfo devInfo;
    protected Activity mActivity;
    protected CommCmdHandler cmdHandler;
    /**
     * Null until initSubView runs, and refreshItems does nothing while it is null.
     */
    private LinearLayout mItemsView;

    protected abstract UIType obtainUIType();

    /**
     * Called again on every refresh. refreshItems appends the common rows to the returned list, so
     * the list must be mutable, and a list reused across calls would grow each time.
     */
    protected abstract ArrayList<SmartSettingsItem> onProvideItems();

    /** The text above the rows; the page's title unless the page says more. */
    protected String obtainListHead() {
        return getString(obtainUIType().titleRes);
    }

    /** Whether the common rows (the device's info page) follow the page's own. */
    protected boolean isAddCommItems() {
        return false;
    }

    /** Whether the common rows offer the device's info page. */
    protected boolean isEplugDevInfoPageShowAllInfo() {
        return true;
    }

    /** Whether the page needs its device's DevInfo (false for a sub-device's page). */
    protected boolean obtainDevFlag() {
        return true;
    }

    /** Reads the page's own extras; the page may finish here. */
    protected void obtainExtrasData(Bundle extras) {
    }

    /**
     * Runs after obtainExtrasData and before setContentView, so extras are already read but no
     * views exist yet.
     */
    protected void initUIParams() {
    }

    /** Sends a command; status is true for the first of a burst, false for the last. */
    protected void doSendCmd(int cmdId, Object value, boolean status) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        mHandle = extras != null ? extras.getInt("handle", 0) : 0;
        // doFirst maps to status true and doLast to status false, so doSendCmd can tell the first
        // command of a burst from its folded last one.
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doFirst(int what, Object obj) {
                doSendCmd(what, obj, true);
            }

            @Override
            public void doLast(int what, Object obj) {
                doSendCmd(what, obj, false);
            }

            @Override
            public void doRefresh() {
                refreshItems();
            }
        };
        // The device lookup happens only for pages that need a DevInfo; if the device is missing,
        // the offline toast is shown and the page closes before any layout is set.
        if (obtainDevFlag() && !initDefaultDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        obtainExtrasData(extras);
        // obtainExtrasData may call finish(), and this check stops the layout from being set for a
        // page that is closing.
        if (isFinishing()) {
            return;
        }
        initUIParams();
        // The layout must contain lay_smart_settings_items and txt_smart_settings_head, which
        // initSubView casts and uses.
        setContentView(R.layout.page_smart_settings);
        setTitle(obtainUIType().titleRes);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mItemsView = (LinearLayout) subFindViewById(R.id.lay_smart_settings_items);
        String head = obtainListHead();
        TextView headView = (TextView) subFindViewById(R.id.txt_smart_settings_head);
        headView.setText(head);
        // An empty or null head, for example from a subclass override, hides the header line
        // entirely.
        headView.setVisibility(TextUtils.isEmpty(head) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses doRefreshNow rather than doCmdRefresh, so the rows show current state on every
        // resume without waiting for commands still in flight.
        cmdHandler.doRefreshNow();
    }

    /** Reads the device again; false when it is gone. */
    protected boolean initDefaultDevInfo() {
        // Looks the device up again by handle each time, so a later call can find it gone and
        // reset devInfo to null.
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        return devInfo != null;
    }

    /** The row that reboots the device after confirming; null without a device. */
    protected SmartSettingsItem obtainRebootItem() {
        if (devInfo == null) {
            return null;
        }
        // The sn is formatted once, when the row is built, and the click listener captures that
        // value for the dialog.
        final String sn = MyUtils.formatSnShow(devInfo.sn);
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_reroot), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String curValue, String newValue) {
                        CustomSlidDialog.msgDevRebootDialog(mActivity, mHandle, sn).show();
                    }
                });
    }

    private ArrayList<SmartSettingsItem> buildCommItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        if (isEplugDevInfoPageShowAllInfo()) {
            SmartSettingsItem info = SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_info_title), null, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String curValue, String newValue) {
                            UIHelper.showCommDevInfoActivity(mActivity, mHandle);
                        }
                    });
            // A shown but blank header with the text " " draws a gap with no title above the info
            // row; setLastItem removes its divider.
            info.setTitleMsg(" ", null, true, true, null);
            info.setLastItem(true);
            items.add(info);
        }
        return items;
    }

    /** Draws the rows the page gives now. */
    private void refreshItems() {
        // Skips refreshes before the views exist and once the page is closing, such as a device
        // event arriving after finish().
        if (mItemsView == null || isFinishing()) {
            return;
        }
        ArrayList<SmartSettingsItem> items = onProvideItems();
        if (isAddCommItems()) {
            items.addAll(buildCommItems());
        }
        // Every refresh discards and re-inflates all row views, so any state kept only in a view
        // is lost; row state has to live in the items.
        mItemsView.removeAllViews();
        for (SmartSettingsItem item : items) {
            mItemsView.addView(buildItemView(item));
        }
    }

    @SuppressWarnings("unchecked")
    private View buildItemView(final SmartSettingsItem item) {
        // Inflating against mItemsView without attaching gives the row its layout params; addView
        // in refreshItems attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_smart_settings, mItemsView, false);
        View head = view.findViewById(R.id.lay_smart_head);
        head.setVisibility(item.mShowHead ? View.VISIBLE : View.GONE);
        head.setOnClickListener(item.mHeadListener);
        // A blank header passes null, and setText then hides the title view while the description
        // can still show.
        setText(view, R.id.txt_smart_head, item.mHeadBlank ? null : item.mHeadTitle);
        setText(view, R.id.txt_smart_head_desc, item.mHeadDesc);
        view.findViewById(R.id.view_smart_gap).setVisibility(item.mFirstItem ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_smart_divider).setVisibility(item.mLastItem ? View.GONE : View.VISIBLE);
        setText(view, R.id.txt_smart_title, item.mTitle);
        setText(view, R.id.txt_smart_desc, item.mDesc);
        setText(view, R.id.txt_smart_value, item.mSelectDesc);

        ImageView icon = (ImageView) view.findViewById(R.id.img_smart_icon);
        // The image is set only for check rows with showIcon and a nonzero resource; otherwise the
        // layout's own image stays.
        if (item.mType == SmartSettingsItem.TYPE_CHECK && item.mShowIcon && item.mIconRes != 0) {
            icon.setImageResource(item.mIconRes);
        }
        // INVISIBLE rather than GONE keeps the icon's space in the row whether the row is ticked
        // or not.
        icon.setVisibility(item.mType == SmartSettingsItem.TYPE_CHECK && item.mSelectStat ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.txt_smart_arrow).setVisibility(item.mType == SmartSettingsItem.TYPE_MORE
                || (item.mType == SmartSettingsItem.TYPE_SWITCH && item.mListener != null) ? View.VISIBLE : View.GONE);

        CompoundButton onOff = (CompoundButton) view.findViewById(R.id.switch_smart);
        onOff.setVisibility(item.mType == SmartSettingsItem.TYPE_SWITCH ? View.VISIBLE : View.GONE);
        // Checked is set before the listener is attached, so restoring the state on a fresh view
        // does not fire mSwitchListener.
        onOff.setChecked(item.mSelectStat);
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // The old state is captured before the item is updated; the listener then gets
                // (old, new), for example (false, true) when the switch is turned on.
                boolean old = item.mSelectStat;
                item.mSelectStat = on;
                if (item.mSwitchListener != null) {
                    item.mSwitchListener.onSelected(button, old, on);
                }
            }
        });
        // A row without mListener gets no click listener; on a switch row this listener handles
        // taps beside the switch.
        view.findViewById(R.id.lay_smart_row).setOnClickListener(item.mListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mListener.onSelected(v, item.mTitle, item.mSelectDesc);
            }
        });
        return view;
    }

    private static void setText(View view, int id, String text) {
        TextView tv = (TextView) view.findViewById(id);
        tv.setText(text);
        // A null or empty text hides the view, so rows with no description or value collapse those
        // lines.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        // Only refresh events for this page's device are handled, and doCmdRefresh may delay them
        // while commands are still in flight.
        if (handle == mHandle && MyUtils.isDevInfoRefreshEvent(event)) {
            cmdHandler.doCmdRefresh();
        }
    }
}
