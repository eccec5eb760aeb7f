package com.galmevo.eplug;

import com.galmevo.common.DeviceNamePage;

/** The control page of a group of RF plugs or 86 boxes (the device's name for now). */
public class EPlugContralActivity extends DeviceNamePage {
}
