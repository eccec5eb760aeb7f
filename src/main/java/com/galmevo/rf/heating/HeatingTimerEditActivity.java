package com.galmevo.rf.heating;

import com.galmevo.common.DeviceNamePage;

/** The heating valve's timer page (the device's name for now). */
public class HeatingTimerEditActivity extends DeviceNamePage {
}
