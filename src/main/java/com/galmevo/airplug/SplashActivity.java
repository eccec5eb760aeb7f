/*
 * Lists the home's devices and a fixed set of app pages in one ListView, and sends taps on to the
 * matching page. Calling setContentView in onCreate triggers initSubView, which builds the
 * adapter, attaches the click handlers and fills rows through refreshRows. Every library event
 * received while the page is in front rebuilds the rows again. Device rows carry their registered
 * type, or UNKNOWN_TYPE, and are drawn by the static bindDevice, which also sends the switch's
 * command through that type. A long press on a device opens a dialog whose entries map by index
 * onto parallel lists of pages.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.homeserver.HomeServerActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserBindInfoActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.HomeServerDev;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the home's devices, each with its type's icon, name, status line, alarm and, where
 * the type can switch the device, a switch; then the app's pages that nothing else opens. A tap
 * opens the device's control page or the row's page; a long press on a device offers its pages.
 */
public class SplashActivity extends BaseActivity {
    /** The type of a device that no registered type serves: its name and online state only. */
    private static final WuDev UNKNOWN_TYPE = new WuDev(new int[0], null);

    private ListView listView;
    /**
     * Backs the adapter: device rows come first, in the order the device list gives them, then the
     * four page rows. A row's index is its list position, which both click handlers use.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Created in initSubView; refreshRows calls it, so rows cannot be filled before setContentView
     * has run.
     */
    private BaseAdapter adapter;

    /** One row of the start list: a device with its type, or a page. */
    static class Row {
        final String text;
        /**
         * A page row has only text and page; a device row has a device and a type and a null page,
         * which the click handler uses to tell the two apart.
         */
        final Class<?> page;
        final DevInfo device;
        final WuDev type;

        Row(String text, Class<?> page, DevInfo device, WuDev type) {
            this.text = text;
            this.page = page;
            this.device = device;
            this.type = type;
        }

        /**
         * The row's text, for anything that shows the row by its string.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        // Puts the list under the title bar and calls initSubView, so listView must exist before
        // this call.
        setContentView(listView);
        setTitle(R.string.app_name);
        // The start page has nowhere to go back to; the title frame's back button is found by id
        // because the frame is the window's content.
        findViewById(R.id.base_title_back).setVisibility(View.GONE);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Row getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two layouts: type 1 rows use list_item_device and type 0 rows use
                // list_item_splash. The list hands a convertView only to a row of the same type,
                // so a reused view always has the views its binding looks up.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return rows.get(position).device != null ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row row = rows.get(position);
                int layout = row.device != null ? R.layout.list_item_device : R.layout.list_item_splash;
                View view = convertView != null ? convertView
                        : LayoutInflater.from(SplashActivity.this).inflate(layout, parent, false);
                if (row.device != null) {
                    bindDevice(SplashActivity.this, view, row.text, row.device, row.type);
                } else {
                    TextView text = (TextView) view.findViewById(R.id.txt_splash_row);
                    text.setText(row.text);
                    // Page rows are shown in bold.
                    text.setTypeface(null, android.graphics.Typeface.BOLD);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = rows.get(position);
                // The linkage row opens through UIHelper's own entry rather than through showPage.
                if (row.page == LinkageTabActivity.class) {
                    UIHelper.gotoLinkagePage(SplashActivity.this);
                } else if (row.page != null) {
                    UIHelper.showPage(SplashActivity.this, row.page, null);
                } else {
                    // Device rows pass the device's handle under "handle" to their type's control
                    // page; page rows never reach here, since their page is set.
                    Bundle extras = new Bundle();
                    extras.putInt("handle", row.device.handle);
                    row.type.gotoControlPage(SplashActivity.this, extras);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = rows.get(position);
                if (row.device != null) {
                    showDevicePages(row);
                }
                // Only device rows report the long press as handled.
                return row.device != null;
            }
        });
        refreshRows();
    }

    /** The pages the app has for the device: its type's panel or settings, and its info page. */
    private void showDevicePages(final Row row) {
        final List<String> names = new ArrayList<>();
        final List<Class<?>> pages = new ArrayList<>();
        // At most one type-specific page is offered ahead of the info page, and the first matching
        // branch wins.
        if (row.type instanceof HomeServerDev) {
            names.add(getString(R.string.home_server_name));
            pages.add(HomeServerActivity.class);
        } else if (row.type instanceof RFGWDev) {
            names.add(getString(R.string.smart_settings_gateway));
            pages.add(GatewaySmartSettingsActivity.class);
        } else if (row.type instanceof RFCh2oDev) {
            names.add(getString(R.string.smart_settings_security));
            pages.add(Ch2oSmartSettingActivity.class);
        }
        // names and pages stay parallel: for a gateway, names are the smart settings then the info
        // title, so which = 1 opens ShowInfoActivity with the device's handle.
        names.add(getString(R.string.dev_info_title));
        pages.add(ShowInfoActivity.class);
        new AlertDialog.Builder(this).setTitle(row.text).setItems(names.toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle extras = new Bundle();
                        extras.putInt("handle", row.device.handle);
                        UIHelper.showPage(SplashActivity.this, pages.get(which), extras);
                    }
                }).show();
    }

    /**
     * Shows the device in a list_item_device view: its type's icon, the name, the status line, the
     * alarm and, where the type can switch the device, a switch. The start list's rows and the
     * device pages show a device so.
     */
    public static void bindDevice(final Context ctx, final View view, final String name, final DevInfo device,
                                  final WuDev type) {
        ((ImageView) view.findViewById(R.id.img_device_icon)).setImageResource(type.getDevIconNewRid());
        ((TextView) view.findViewById(R.id.txt_device_row_name)).setText(name);
        // A sub-device type that has nothing to add to a normal state says null.
        String status = type.getDevDescText(ctx, device);
        TextView statusView = (TextView) view.findViewById(R.id.txt_device_status);
        // A null status falls back to the plain online text.
        statusView.setText(status != null ? status : ctx.getString(R.string.sys_dev_state_online));
        statusView.setTextColor(type.getDevDescColor(ctx, device));

        TextView alarm = (TextView) view.findViewById(R.id.txt_device_alarm);
        int level = type.hasAlarm(device);
        alarm.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
        // Level 0 hides the alarm. Level 1 shows low battery in the warning colour, and level 4
        // shows paused in the offline colour. Any other nonzero level, for example 2, shows the
        // alarm text in red.
        alarm.setText(level == 1 ? R.string.list_alarm_low_battery
                : level == 4 ? R.string.list_alarm_paused : R.string.list_alarm_alarm);
        alarm.setTextColor(ctx.getResources().getColor(level == 1 ? R.color.air_plug_list_statu_warn
                : level == 4 ? R.color.dev_state_offline : R.color.red));

        // The types that can switch their device say so in getDevAttribute (on/off, or arm).
        CompoundButton onOff = (CompoundButton) view.findViewById(R.id.switch_device);
        // Cleared before setChecked, so rebinding a reused row, or rebinding after a failed
        // command, does not fire the previous listener and send a command.
        onOff.setOnCheckedChangeListener(null);
        onOff.setVisibility(type.getDevAttribute() != 0 ? View.VISIBLE : View.GONE);
        onOff.setChecked(type.isDevOpen(device));
        // An offline device's switch still shows its state but cannot be toggled.
        onOff.setEnabled(device.isDevOnline());
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // The type's command; the view shows the device's new state after the library's event.
                boolean sent = type.isSupportSetPower() ? type.setPower(device, on) : type.setDevOpen(device, on);
                if (!sent) {
                    AlertToast.showShortAlert(ctx, ctx.getString(R.string.dev_ctrl_failed));
                    // A refused command rebinds the row, which sets the switch back to isDevOpen.
                    // No command is sent again, because bindDevice clears the listener first.
                    bindDevice(ctx, view, name, device, type);
                }
            }
        });
    }

    private void refreshRows() {
        // Rebuilt from scratch on each call, so removed devices drop out and the page rows are
        // never doubled.
        rows.clear();
        for (DevInfo dev : ListDataHelper.getInstance().getAllWifiRfDevs()) {
            WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            // A device with no registered type gets UNKNOWN_TYPE, so bindDevice and the click
            // handlers never meet a null type.
            rows.add(new Row(WuDev.getWuDevName(dev), null, dev, type != null ? type : UNKNOWN_TYPE));
        }
        rows.add(new Row(getString(R.string.linkage_title), LinkageTabActivity.class, null, null));
        rows.add(new Row(getString(R.string.sys_settings_about), AppAboutActivity.class, null, null));
        rows.add(new Row(getString(R.string.guide_title), NewGuideMainActivity.class, null, null));
        rows.add(new Row(getString(R.string.lnkg_account_email), LnkgUserBindInfoActivity.class, null, null));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        // Any event, whatever it is about, rebuilds the whole list; BaseActivity delivers events
        // only while the page is in front.
        refreshRows();
    }
}
