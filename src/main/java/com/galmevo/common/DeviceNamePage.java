package com.galmevo.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

/**
 * The plainest page of a device: the device as the start list shows it (name, status line, alarm
 * and its type's switch), following the library's events. The device ("handle") and its name
 * ("slave_dev_name", else the device's own) come with the extras the page is opened with. The
 * device pages that have no content of their own yet are such pages.
 */
public class DeviceNamePage extends BaseActivity {
    private int handle;
    private String name;
    private View deviceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = getIntent().getIntExtra("handle", 0);
        name = getIntent().getStringExtra("slave_dev_name");
        if (TextUtils.isEmpty(name)) {
            name = WuDev.getWuDevName(handle, isPhoneUser);
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        deviceView = getLayoutInflater().inflate(R.layout.list_item_device, page, false);
        page.addView(deviceView);
        setContentView(page);
        setTitle(name);
        showDevice();
    }

    private void showDevice() {
        DevInfo device = WuDev.getDevInfo(isPhoneUser, handle);
        if (device != null) {
            SplashActivity.bindDevice(this, deviceView, name, device,
                    ShareData.getDevTypeCallback().getDevTypeClass(device));
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        showDevice();
    }
}
