package com.galmevo.eplug;

import com.galmevo.common.DeviceNamePage;

/** The control page of an RF plug or 86 box (the device's name for now). */
public class JnbInterTabActivity extends DeviceNamePage {
}
