package com.galmevo.rf.scenecontrol;

import com.galmevo.common.DeviceNamePage;

/** The scene panel's page (the device's name for now). */
public class SceneTab extends DeviceNamePage {
}
