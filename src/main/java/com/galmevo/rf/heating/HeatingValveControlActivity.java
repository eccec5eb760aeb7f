package com.galmevo.rf.heating;

import com.galmevo.common.DeviceNamePage;

/** The heating valve's control page (the device's name for now). */
public class HeatingValveControlActivity extends DeviceNamePage {
}
