package com.galmevo.rf.jiade.jd4in1;

import com.galmevo.common.DeviceNamePage;

/** The 4-in-1 sensor's page (the device's name for now). */
public class Jd4in1TabActivity extends DeviceNamePage {
}
