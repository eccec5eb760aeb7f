package com.galmevo.rf.jiade.jd3in1;

import com.galmevo.common.DeviceNamePage;

/** The 3-in-1 detector's page (the device's name for now). */
public class Jd3in1TabActivity extends DeviceNamePage {
}
