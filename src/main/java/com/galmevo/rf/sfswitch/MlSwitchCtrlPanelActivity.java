package com.galmevo.rf.sfswitch;

import com.galmevo.common.DeviceNamePage;

/** The control page of a group of multi-channel switches (the device's name for now). */
public class MlSwitchCtrlPanelActivity extends DeviceNamePage {
}
