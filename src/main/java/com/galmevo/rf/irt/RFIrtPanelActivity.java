package com.galmevo.rf.irt;

import com.galmevo.common.DeviceNamePage;

/** The control page of a group of IR remotes (the device's name for now). */
public class RFIrtPanelActivity extends DeviceNamePage {
}
