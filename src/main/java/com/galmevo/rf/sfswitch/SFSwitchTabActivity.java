package com.galmevo.rf.sfswitch;

import com.galmevo.common.DeviceNamePage;

/** The control page of a multi-channel switch (the device's name for now). */
public class SFSwitchTabActivity extends DeviceNamePage {
}
