package com.ixnezo.devtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevTypeRulesTest {
    /**
     * App context used to resolve the strings and colours the types return.
     */
    private final Context ctx = CLibApplication.getAppContext();
    /**
     * The shared registry that every lookup in these tests goes through.
     */
    private final ShareData.DevTypeCallback types = ShareData.getDevTypeCallback();

    /** The device of the stand-in home with this name, as the device list reads it now. */
    private static DevInfo dev(String name) {
        return StandInState.device(name);
    }

    private int color(int res) {
        // Resolves a colour resource to the int that getDevDescColor returns, so the two can be
        // compared directly.
        return ctx.getResources().getColor(res);
    }

    @Test
    public void registryFindsEachTypeByItsNumbersInEveryForm() {
        // The same type 0x1e picks a different class for each ext type.
        assertTrue(types.getDevTypeClass(0x1e, 3) instanceof RFGWS3Dev);
        assertTrue(types.getDevTypeClass(0x1e, 9) instanceof RFGWS9Dev);
        assertTrue(types.getDevTypeClass(0x1e, 0x7a) instanceof RFHeatingValveDev);
        assertTrue(types.getDevTypeClass(0x1e, 124) instanceof RFWuneng86BoxDev);
        // the thermostat's type serves its sub type with any ext type
        assertTrue(types.getDevTypeClass(DevTypeHelper.SUB_TYPE_SPORT, 77) instanceof SportDev);
        // Nothing is found for an unknown ext type, or for a known ext type under another type
        // (0x1f with 3).
        assertNull(types.getDevTypeClass(0x1e, 999));
        assertNull(types.getDevTypeClass(0x1f, 3));

        assertTrue(types.getDevTypeClass(dev("Bedroom 4-in-1 sensor")) instanceof RFJd4in1Dev);
        assertTrue(types.getDevTypeClass(dev("Door scene remote").handle) instanceof RFHmRemoterDev);
        assertTrue(types.getDevTypeClass(dev("Living room thermostat").handle) instanceof SportDev);
        // A manifest maps a type to its ext types: 999 is unknown and skipped, and 115 picks the
        // 3-in-1 detector class.
        HashMap<Integer, List<Integer>> manifest = new HashMap<>();
        manifest.put(0x1e, Arrays.asList(999, 115));
        assertTrue(types.getDevTypeClass(manifest) instanceof RFJd3in1Dev);
        manifest.clear();
        // An empty ext type list is enough for the thermostat's sub type.
        manifest.put(DevTypeHelper.SUB_TYPE_SPORT, Collections.<Integer>emptyList());
        assertTrue(types.getDevTypeClass(manifest) instanceof SportDev);
        assertEquals(R.drawable.dev_icon_heating, types.getDevIconNewRid(dev("Bathroom heating valve")));

        assertTrue(RFGWS3Dev.isRFGWS3Dev(dev("RF Gateway")));
        assertFalse(RFGWS3Dev.isRFGWS3Dev(dev("Living room thermostat")));
        // Once its name is null, getWuDevName falls back to the type's own name.
        DevInfo unnamed = dev("Bathroom heating valve");
        unnamed.name = null;
        assertEquals("Heating valve", WuDev.getWuDevName(unnamed));
    }

    @Test
    public void heatingValveStatusFollowsModeTemperatureBatteryAndState() {
        WuDev valve = types.getDevTypeClass(dev("Bathroom heating valve"));
        int handle = dev("Bathroom heating valve").handle;
        JSONObject stat = StandInState.state(handle).getJSONObject("stat");
        // Starting state from the data file: manual mode at 21.5 ℃, alarm level 1.
        assertEquals("Manual 21.5\u2103", valve.getDevDescText(ctx, dev("Bathroom heating valve")));
        assertEquals(1, valve.hasAlarm(dev("Bathroom heating valve")));
        // A manual temperature at the low end reads MIN and counts as closed; with battery 0 the
        // alarm level is 0.
        stat.put("manual_temp", 50);
        stat.put("battery", 0);
        assertEquals("Manual MIN", valve.getDevDescText(ctx, dev("Bathroom heating valve")));
        assertFalse(valve.isDevOpen(dev("Bathroom heating valve")));
        assertEquals(0, valve.hasAlarm(dev("Bathroom heating valve")));
        // At the high end the text reads MAX; with battery 103 the alarm level is 1 again.
        stat.put("manual_temp", 300);
        stat.put("battery", 103);
        assertEquals("Manual MAX", valve.getDevDescText(ctx, dev("Bathroom heating valve")));
        assertEquals(1, valve.hasAlarm(dev("Bathroom heating valve")));
        // In automatic mode the text carries no temperature.
        stat.put("mode", true);
        assertEquals("Auto", valve.getDevDescText(ctx, dev("Bathroom heating valve")));

        // Status 3 on the device node overrides mode and temperature: the valve reads Offline in
        // the offline colour, counts as closed and refuses a switch command.
        StandInState.node(handle).put("status", 3);
        DevInfo offline = dev("Bathroom heating valve");
        assertEquals("Offline", valve.getDevDescText(ctx, offline));
        assertEquals(color(R.color.dev_state_offline), valve.getDevDescColor(ctx, offline));
        assertFalse(valve.isDevOpen(offline));
        assertFalse(valve.setDevOpen(offline, false));
    }

    @Test
    public void detectorsAndRemoteGiveTheirAlarmTextColourAndLevel() {
        WuDev jd3 = types.getDevTypeClass(dev("Kitchen 3-in-1 detector"));
        JSONObject three = StandInState.state(dev("Kitchen 3-in-1 detector").handle);
        assertEquals("Online", jd3.getDevDescText(ctx, dev("Kitchen 3-in-1 detector")));
        assertEquals(0, jd3.hasAlarm(dev("Kitchen 3-in-1 detector")));
        // CO and gas together give one "Detected:" text that names both, and alarm level 5.
        three.put("detect_co", true);
        three.put("detect_gas", true);
        assertEquals("Detected: CO Gas", jd3.getDevDescText(ctx, dev("Kitchen 3-in-1 detector")));
        assertEquals(5, jd3.hasAlarm(dev("Kitchen 3-in-1 detector")));
        // A sensor fault replaces the detection text, and the text turns red.
        three.put("detect_fault", true);
        assertEquals("Sensor fault", jd3.getDevDescText(ctx, dev("Kitchen 3-in-1 detector")));
        assertEquals(color(R.color.red), jd3.getDevDescColor(ctx, dev("Kitchen 3-in-1 detector")));

        // the 4-in-1 reports one alarm: temperature before humidity before CO2
        WuDev jd4 = types.getDevTypeClass(dev("Bedroom 4-in-1 sensor"));
        JSONObject four = StandInState.state(dev("Bedroom 4-in-1 sensor").handle);
        // The data file starts the 4-in-1 with a humidity alarm.
        assertEquals("Humidity too high", jd4.getDevDescText(ctx, dev("Bedroom 4-in-1 sensor")));
        // Adding a CO2 alarm and a temperature alarm gives the temperature the text, with alarm
        // level 5.
        four.put("detect_co2", 1);
        four.put("detect_temp", 2);
        assertEquals("Temperature too low", jd4.getDevDescText(ctx, dev("Bedroom 4-in-1 sensor")));
        assertEquals(5, jd4.hasAlarm(dev("Bedroom 4-in-1 sensor")));
        four.clear();
        four.put("class", "RFJd4in1Info");
        assertEquals("Online", jd4.getDevDescText(ctx, dev("Bedroom 4-in-1 sensor")));
        assertEquals(0, jd4.hasAlarm(dev("Bedroom 4-in-1 sensor")));

        // a scene remote at 10 % battery is low, as every other type's 1 to 14
        WuDev remote = types.getDevTypeClass(dev("Door scene remote"));
        assertEquals(1, remote.hasAlarm(dev("Door scene remote")));
        // At abc_battery 60 the remote has no alarm.
        StandInState.state(dev("Door scene remote").handle).put("abc_battery", 60);
        assertEquals(0, remote.hasAlarm(dev("Door scene remote")));
    }

    @Test
    public void onOffCommandsChangeTheDeviceAndOnlyWhenTheyCan() {
        WuDev box = types.getDevTypeClass(dev("Desk 86 box"));
        // Switching the 86 box off is accepted and clears its channel bits, which the type then
        // reads as Off.
        assertTrue(box.setDevOpen(dev("Desk 86 box"), false));
        assertFalse(box.isDevOpen(dev("Desk 86 box")));
        assertEquals("Off", box.getDevDescText(ctx, dev("Desk 86 box")));
        StandInState.node(dev("Desk 86 box").handle).put("status", 3);
        assertFalse(box.setDevOpen(dev("Desk 86 box"), true));
        assertEquals(0, StandInState.state(dev("Desk 86 box").handle).getJSONObject("stat").getIntValue("onoff"));

        // the thermostat sends only a change, keeping its temperature and mode
        WuDev thermostat = types.getDevTypeClass(dev("Living room thermostat"));
        assertTrue(thermostat.setDevOpen(dev("Living room thermostat"), true));
        assertTrue(thermostat.setDevOpen(dev("Living room thermostat"), false));
        JSONObject sbt = StandInState.state(dev("Living room thermostat").handle);
        assertFalse(sbt.getBooleanValue("onoff"));
        assertEquals(22, sbt.getIntValue("temp"));
        // Switching off a thermostat that is already off is still accepted.
        assertTrue(thermostat.setDevOpen(dev("Living room thermostat"), false));

        // the valve's switch closes it: manual temperature down to the minimum; and opens it again
        // at its heat temperature, without closing an open valve
        WuDev valve = types.getDevTypeClass(dev("Bathroom heating valve"));
        assertTrue(valve.setDevOpen(dev("Bathroom heating valve"), false));
        assertEquals("Manual MIN", valve.getDevDescText(ctx, dev("Bathroom heating valve")));
        assertTrue(valve.setDevOpen(dev("Bathroom heating valve"), true));
        assertTrue(valve.isDevOpen(dev("Bathroom heating valve")));
        // A second open on an already open valve is also accepted; the text then shows 21.0 ℃
        // rather than the 21.5 ℃ the file started with.
        assertTrue(valve.setDevOpen(dev("Bathroom heating valve"), true));
        assertEquals("Manual 21.0\u2103", valve.getDevDescText(ctx, dev("Bathroom heating valve")));

        // reporting a scene remote lost, and found again
        WuDev remote = types.getDevTypeClass(dev("Door scene remote"));
        // Passing false reports the remote lost, after which getLossFlag answers 0; passing true,
        // below, brings it back to 1.
        assertTrue(remote.setLossFlag(dev("Door scene remote"), false));
        assertEquals(0, remote.getLossFlag(dev("Door scene remote")));
        assertEquals("Reported lost", remote.getDevDescText(ctx, dev("Door scene remote")));
        assertEquals(color(R.color.air_plug_list_statu_warn), remote.getDevDescColor(ctx, dev("Door scene remote")));
        assertTrue(remote.setLossFlag(dev("Door scene remote"), true));
        assertEquals(1, remote.getLossFlag(dev("Door scene remote")));
    }
}
