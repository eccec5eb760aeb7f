/*
 * Checks the RF plug types built from the gateway's sub-devices. It starts the splash screen,
 * finds the gateway by serial number and builds a virtual device for each plug's sub-device. It
 * then checks that each plug maps to its own type class, and that the lamp's type switches it on
 * and reads the new state back once the main looper has run.
 */
package com.ixnezo.devtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.SplashActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The RF plugs' types, which come in with the linkage data: state text and switch. */
@RunWith(RobolectricTestRunner.class)
public class WunengPlugTest {

    /**
     * Finds the gateway's object with this serial number and builds from it, as a Slave, a virtual
     * device that the type registry can classify.
     */
    private static DevInfo plug(DevInfo gateway, long sn) {
        Obj obj = gateway.findObjBySn(sn);
        return gateway.buildRFSlaveVirtualLkDev((Slave) obj);
    }

    @Test
    public void plugsAreFoundByTypeAndSwitchThroughTheLibrary() {
        // The app's start screen is set up before the user manager is asked for the gateway.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Context ctx = CLibApplication.getAppContext();
        DevInfo gateway = UserManager.sharedUserManager().findDevBySn(8201300001L);
        DevInfo lamp = plug(gateway, 7101000022L);
        WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(lamp);
        assertTrue(type instanceof RfWunengDev);
        assertTrue(ShareData.getDevTypeCallback().getDevTypeClass(plug(gateway, 7101000023L)) instanceof RFJdWunengDev);
        assertEquals("Off", type.getDevDescText(ctx, lamp));

        assertTrue(type.setDevOpen(lamp, true));
        // The lamp's state is read back only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type.isDevOpen(lamp));
        assertEquals("On", type.getDevDescText(ctx, lamp));
        // After being switched on, the plug reports power state 0.
        assertEquals(0, type.getPowerStat(lamp));
    }
}
