package com.galmevo.rf;

import com.galmevo.common.DeviceNamePage;

/** The gateway's LED (the device's name for now). */
public class RFGWVaseTabLedActivity extends DeviceNamePage {
}
