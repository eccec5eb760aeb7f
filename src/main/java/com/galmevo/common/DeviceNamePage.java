package com.galmevo.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.devtype.WuDev;

/**
 * The plainest page of a device: its name, from the extras the page is opened with ("handle", or
 * "slave_dev_name"). The device pages that have no content of their own yet are such pages.
 */
public class DeviceNamePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("slave_dev_name");
        if (TextUtils.isEmpty(name)) {
            name = WuDev.getWuDevName(getIntent().getIntExtra("handle", 0), isPhoneUser);
        }
        TextView text = new TextView(this);
        text.setId(R.id.txt_device_name);
        text.setText(name);
        setContentView(text);
        setTitle(name);
    }
}
