package com.galmevo.rf;

import com.galmevo.common.DeviceNamePage;

/** The gateway's WAN or LAN settings, by "ActivityShowType" (the device's name for now). */
public class RFGWNetworkSettingsActivity extends DeviceNamePage {
}
