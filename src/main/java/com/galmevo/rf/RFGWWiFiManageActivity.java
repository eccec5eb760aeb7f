package com.galmevo.rf;

import com.galmevo.common.DeviceNamePage;

/** The gateway's Wi-Fi networks (the device's name for now). */
public class RFGWWiFiManageActivity extends DeviceNamePage {
}
