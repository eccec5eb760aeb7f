package com.galmevo.rf;

import com.galmevo.common.DeviceNamePage;

/** The gateway's two WAN connections (the device's name for now). */
public class RFGWOutsideSettingActivity extends DeviceNamePage {
}
