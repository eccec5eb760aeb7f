package com.galmevo.rf;

import com.galmevo.common.DeviceNamePage;

/** The gateway's Wi-Fi hotspot (the device's name for now). */
public class RFGWHotPotsSettingActivity extends DeviceNamePage {
}
