package com.galmevo.oem.sport.ui;

import com.galmevo.common.DeviceNamePage;

/** The thermostat's control page (the device's name for now). */
public class ControlActivity extends DeviceNamePage {
}
