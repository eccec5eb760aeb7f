package com.galmevo.eplug;

import com.galmevo.common.DeviceNamePage;

/** The page after a thermostat's set-up (the device's name for now). */
public class EplugModInfoActivity extends DeviceNamePage {
}
