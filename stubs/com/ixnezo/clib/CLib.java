package com.ixnezo.clib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the native device library (JNI) that talks to the RF gateway, its sub-devices and
 * the vendor's cloud. The real library can't be had; this class keeps an in-memory home instead,
 * loaded from stubs/home.json (one RF gateway with its sub-devices and the other Wi-Fi devices).
 * Lookups hand out fresh objects built from that state, as the native side copies its data into
 * new Java objects (each device's state as the class its node names); commands change the state
 * and are followed by the event the screens wait for, delivered the way the native library does it: through the one static Java entry
 * {@link CLibService#onClibEvent(int, int, int)}. The linkage cloud behind the library is
 * {@link LinkageCloud}; the linkage calls below hand over to it.
 */
public class CLib {
    /** A device or one of its objects changed. */
    public static final int UE_INFO_MODIFY = 4;
    /** A command's answer when the device does not take it. */
    public static final int RS_ERROR = -1;

    private static final int USER_HANDLE_BASE = 0x01000000;
    private static final int DEV_HANDLE_BASE = 0x02000000;
    private static final int OBJ_HANDLE_BASE = 0x03000000;

    private static JSONObject home;
    private static final Map<Integer, JSONObject> nodes = new HashMap<>();
    private static final Map<String, String> dnsCache = new HashMap<>();

    /** Starts the library: the home as the data file describes it. */
    public static synchronized int ClInit(Context context) {
        try {
            home = JSON.parseObject(new String(Files.readAllBytes(homeFile().toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in home not readable: " + homeFile(), e);
        }
        nodes.clear();
        int user = USER_HANDLE_BASE, dev = DEV_HANDLE_BASE, obj = OBJ_HANDLE_BASE;
        for (JSONObject u : list(home, "users")) {
            register(u, ++user);
            for (JSONObject d : list(u, "dev")) {
                register(d, ++dev);
                for (JSONObject o : list(d, "objs")) {
                    register(o, ++obj);
                    loadHistory(o);
                }
            }
        }
        LinkageCloud.load(new File(homeFile().getParentFile(), "linkage.json"));
        return 0;
    }

    private static File homeFile() {
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        return new File(base, "stubs/home.json");
    }

    private static void register(JSONObject node, int handle) {
        node.put("handle", handle);
        nodes.put(handle, node);
    }

    static List<JSONObject> list(JSONObject node, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = node == null ? null : node.getJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                out.add(arr.getJSONObject(i));
            }
        }
        return out;
    }

    /** The state node of a user, device or object handle, or null. */
    static synchronized JSONObject node(int handle) {
        return nodes.get(handle);
    }

    /** Hands an event to the app, as the native event thread does. */
    static void postEvent(int event, int handle, int err) {
        CLibService.onClibEvent(event, handle, err);
    }

    // ------------------------------------------------------------------ building the Java objects

    static UserInfo buildUser(JSONObject u) {
        UserInfo user = new UserInfo();
        user.handle = u.getIntValue("handle");
        user.username = u.getString("username");
        user.password = u.getString("password");
        List<JSONObject> devs = list(u, "dev");
        user.dev = new DevInfo[devs.size()];
        for (int i = 0; i < devs.size(); i++) {
            user.dev[i] = buildDev(devs.get(i));
        }
        if (user.dev.length > 0) {
            user.local_devsn = user.dev[0].sn;
        }
        return user;
    }

    static DevInfo buildDev(JSONObject d) {
        JSONObject plain = (JSONObject) d.clone();
        plain.remove("objs");
        DevInfo dev = plain.toJavaObject(DevInfo.class);
        if (dev.com_udp_info != null) {
            dev.com_udp_info.device_info = buildState(d.getJSONObject("com_udp_info").getJSONObject("device_info"));
        }
        List<JSONObject> objs = list(d, "objs");
        dev.objs = new Obj[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            dev.objs[i] = buildObj(objs.get(i), dev);
            if (dev.objs[i] instanceof Slave) {
                dev.num_slave++;
            }
        }
        dev.num_objs = dev.objs.length;
        return dev;
    }

    static Obj buildObj(JSONObject o, DevInfo dev) {
        Obj obj = o.containsKey("dev_type") ? o.toJavaObject(Slave.class) : o.toJavaObject(Obj.class);
        obj.dev_info = dev;
        if (obj instanceof Slave && ((Slave) obj).rfdev != null) {
            ((Slave) obj).rfdev.dev_priv_data = buildState(o.getJSONObject("rfdev").getJSONObject("dev_priv_data"));
        }
        return obj;
    }

    /** A device's state: its node names the state's class ("class": "HeatingValue", ...). */
    static Object buildState(JSONObject state) {
        if (state == null) {
            return null;
        }
        try {
            return state.toJavaObject(Class.forName("com.ixnezo.clib." + state.getString("class")));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("stand-in home: no state class " + state.getString("class"), e);
        }
    }

    /** The state node of a sub-device (rfdev.dev_priv_data) or Wi-Fi device (com_udp_info.device_info) of this class. */
    private static JSONObject stateOf(int handle, Class<?> stateClass) {
        JSONObject n = nodes.get(handle);
        JSONObject state = null;
        if (n != null && n.containsKey("rfdev")) {
            state = n.getJSONObject("rfdev").getJSONObject("dev_priv_data");
        } else if (n != null && n.containsKey("com_udp_info")) {
            state = n.getJSONObject("com_udp_info").getJSONObject("device_info");
        }
        return state != null && stateClass.getSimpleName().equals(state.getString("class")) ? state : null;
    }

    /** A command changed the device's state: the device-changed event follows; 0 = sent. */
    private static int changed(int handle) {
        postEvent(UE_INFO_MODIFY, handle, 0);
        return 0;
    }

    // ------------------------------------------------------------------ library calls

    public static CLibInfo ClGetInfo() {
        if (home == null) {
            return null;
        }
        CLibInfo info = new CLibInfo();
        info.svn = home.getIntValue("svn");
        return info;
    }

    /** The address of a server, as the library resolved it; kept until ClDnsCacheClean. */
    static String resolve(String host) {
        synchronized (dnsCache) {
            String address = dnsCache.get(host);
            if (address == null) {
                try {
                    address = java.net.InetAddress.getByName(host).getHostAddress();
                } catch (java.net.UnknownHostException e) {
                    address = host;
                }
                dnsCache.put(host, address);
            }
            return address;
        }
    }

    /** Forgets the addresses the library resolved for its servers; 0 when done. */
    public static int ClDnsCacheClean() {
        synchronized (dnsCache) {
            dnsCache.clear();
        }
        return 0;
    }

    /** Every user the library keeps, with its devices. */
    public static synchronized UserInfo[] ClUserList() {
        List<JSONObject> users = list(home, "users");
        UserInfo[] out = new UserInfo[users.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = buildUser(users.get(i));
        }
        return out;
    }

    public static synchronized UserInfo UserLookup(int userHandle) {
        JSONObject u = nodes.get(userHandle);
        return u != null && (userHandle & 0xff000000) == USER_HANDLE_BASE ? buildUser(u) : null;
    }

    // ------------------------------------------------------------------ device commands

    /**
     * The RF command of a sub-device: type 1 arms (value 1) or disarms a motion sensor, which records
     * it in its history; type 0 switches the channels of a switch (value 0xff all on, 0 all off).
     */
    public static synchronized int ClRFDevComCtrl(int handle, byte arg1, byte arg2, byte type, byte value) {
        JSONObject state;
        if (type == 1 && (state = stateOf(handle, HmBodyInfo.class)) != null) {
            state.put("is_guard", value != 0);
            record(handle, HIS_PAUSE, value != 0 ? 1 : 0);
        } else if (type == 0 && (state = stateOf(handle, RFSwitchStat.class)) != null) {
            state.put("on_off_stat", value & 0xff & ((1 << state.getIntValue("group_num")) - 1));
        } else {
            return RS_ERROR;
        }
        return changed(handle);
    }

    /** An attribute of an RF plug: 67 is its switch (value 1 on, 0 off). */
    public static synchronized int ClKaiteRfCtrl(int handle, byte attr, byte value) {
        JSONObject state = stateOf(handle, KateRfEPlug.class);
        if (state == null || attr != 67) {
            return RS_ERROR;
        }
        state.getJSONObject("stat").put("onoff", value != 0);
        return changed(handle);
    }

    /** Switches the channels of an 86 box (bit i of channels is channel i) on (1) or off (0). */
    public static synchronized int ClWuneng86BoxOnOff(int handle, byte onoff, byte channels) {
        JSONObject state = stateOf(handle, RFWuneng86BoxInfo.class);
        if (state == null) {
            return RS_ERROR;
        }
        JSONObject stat = state.getJSONObject("stat");
        int bits = stat.getIntValue("onoff");
        stat.put("onoff", onoff != 0 ? bits | channels : bits & ~channels);
        return changed(handle);
    }

    /** Sets a heating valve's temperatures. */
    public static synchronized int ClHeatingValveTempCtrl(int handle, HeatingValveTemp temp) {
        JSONObject state = stateOf(handle, HeatingValue.class);
        if (state == null) {
            return RS_ERROR;
        }
        JSONObject stat = state.getJSONObject("stat");
        stat.put("manual_temp", temp.manual_temp);
        stat.put("heat_temp", temp.heat_temp);
        stat.put("economy_temp", temp.economy_temp);
        return changed(handle);
    }

    /** Tells a thermostat what to do. */
    public static synchronized int ClSbtCtrlStat(int handle, SbtCtrlWork work) {
        JSONObject state = stateOf(handle, SbtThermostat.class);
        if (state == null) {
            return RS_ERROR;
        }
        state.put("onoff", work.onoff);
        state.put("temp", work.temp);
        state.put("mode", work.mode);
        state.put("fan_speed", work.fan_speed);
        return changed(handle);
    }

    /** Reports a scene panel lost (1) or found (0). */
    public static synchronized int ClRfScenePanelSetLoss(int handle, int loss) {
        JSONObject state = stateOf(handle, ScenePanel.class);
        if (state == null) {
            return RS_ERROR;
        }
        state.put("is_loss", loss != 0);
        return changed(handle);
    }

    // ------------------------------------------------------------------ device pages: stat info, gateway, CH2O sensor

    /** How long a device takes to restart, in ms. */
    public static final int REBOOT_MS = 3000;

    /** Shows the text of a command's error code. */
    public static void showRSErro(Context context, int err) {
        Toast.makeText(context, context.getString(R.string.common_fail) + " (" + err + ")", Toast.LENGTH_SHORT).show();
    }

    /** A device's system info (its node's "stat_info"), or null when it reports none. */
    public static synchronized SlaveStatInfo clLookupSlaveStatInfo(int handle) {
        JSONObject n = nodes.get(handle);
        JSONObject stat = n == null ? null : n.getJSONObject("stat_info");
        return stat == null ? null : stat.toJavaObject(SlaveStatInfo.class);
    }

    /** A device that can take a command: online, and a sub-device working normally. */
    private static JSONObject onlineNode(int handle) {
        JSONObject n = nodes.get(handle);
        if (n == null || (n.containsKey("status") ? n.getIntValue("status") != Slave.STATUS_NORMAL
                : !n.getBooleanValue("is_online"))) {
            return null;
        }
        return n;
    }

    /** The Wi-Fi info of an online device, or null. */
    private static JSONObject udpInfo(int handle) {
        JSONObject n = onlineNode(handle);
        return n == null ? null : n.getJSONObject("com_udp_info");
    }

    /** Restarts a device: it goes offline at once and is back REBOOT_MS later, each change with its event. */
    public static synchronized int ClDevReboot(final int handle) {
        final JSONObject n = onlineNode(handle);
        if (n == null || n.containsKey("status")) {
            return RS_ERROR;
        }
        n.put("is_online", false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CLib.class) {
                    n.put("is_online", true);
                }
                changed(handle);
            }
        }, REBOOT_MS);
        return changed(handle);
    }

    /** Sets a gateway's RF compatibility mode (0 default, 1 and 2 levels) and channel (1 to 127). */
    public static synchronized int ClRFGWModeSet(int handle, byte commpat, byte channel) {
        JSONObject state = onlineNode(handle) == null ? null : stateOf(handle, RFDevGwInfo.class);
        if (state == null || commpat < 0 || commpat > 2 || channel < 1) {
            return RS_ERROR;
        }
        state.put("commpat", commpat);
        state.put("channel", channel);
        return changed(handle);
    }

    /** Writes the device's hotspot settings. */
    public static synchronized int ClSetApConfig(int handle, CommApConfig config) {
        JSONObject udp = udpInfo(handle);
        if (udp == null || !udp.getBooleanValue("is_support_ap_config") || config == null) {
            return RS_ERROR;
        }
        udp.getJSONObject("ap_config").put("enable", config.enable);
        return changed(handle);
    }

    /** Turns the device's Wi-Fi relay on or off. */
    public static synchronized int ClSetRelayOnoff(int handle, boolean on) {
        JSONObject udp = udpInfo(handle);
        if (udp == null) {
            return RS_ERROR;
        }
        udp.put("repeat_onoff", on);
        return changed(handle);
    }

    /** Controls the gateway's LAN users: type 1 is smart defence, action 1 on, 0 off. */
    public static synchronized int ClLanuserCtrl(int handle, byte type, byte action) {
        JSONObject udp = udpInfo(handle);
        if (udp == null || type != 1 || !udp.getBooleanValue("support_lanusers_manage")) {
            return RS_ERROR;
        }
        udp.getJSONObject("lum_info").put("enable", action != 0);
        return changed(handle);
    }

    /** Turns the gateway's linked alarm on or off. */
    public static synchronized int ClRfGwUnioAlarmOnoff(int handle, boolean on) {
        JSONObject state = onlineNode(handle) == null ? null : stateOf(handle, RFDevGwInfo.class);
        if (state == null || !state.getBooleanValue("union_alarm_valid")) {
            return RS_ERROR;
        }
        state.put("union_alarm_onoff", on);
        return changed(handle);
    }

    /** Deletes every RF sub-device of the gateway. */
    public static synchronized int ClRfGwDevDelAll(int handle) {
        JSONObject n = onlineNode(handle);
        if (n == null || stateOf(handle, RFDevGwInfo.class) == null) {
            return RS_ERROR;
        }
        JSONArray objs = n.getJSONArray("objs");
        for (int i = objs.size() - 1; i >= 0; i--) {
            JSONObject o = objs.getJSONObject(i);
            if (o.containsKey("dev_type")) {
                nodes.remove(o.getIntValue("handle"));
                objs.remove(i);
            }
        }
        return changed(handle);
    }

    /** Sets a CH2O sensor's standard (0 CN, 1 EU, 2 custom) and its threshold in ug/m3. */
    public static synchronized int ClRfJqSetThreshold(int handle, byte std, short threshold) {
        JSONObject state = onlineNode(handle) == null ? null : stateOf(handle, RFCh2oStat.class);
        if (state == null || std < RFCh2oStat.STD_CN || std > RFCh2oStat.STD_CUSTOM || threshold <= 0) {
            return RS_ERROR;
        }
        state.put("std", std);
        state.put("thr_ch2o", threshold);
        return changed(handle);
    }

    /** Sets how often a CH2O sensor repeats its alarm, in minutes (an unsigned 16-bit value). */
    public static synchronized int ClRfJqSetAlarmPeriod(int handle, short minutes) {
        JSONObject state = onlineNode(handle) == null ? null : stateOf(handle, RFCh2oStat.class);
        if (state == null) {
            return RS_ERROR;
        }
        state.put("period", minutes & 0xffff);
        return changed(handle);
    }

    // ------------------------------------------------------------------ RF sub-devices' history

    /** Record types of a sub-device's history: alarm or motion, pause or arming, battery. */
    static final int HIS_ALARM = 0, HIS_PAUSE = 1, HIS_BATTERY = 3;
    /** How long the device takes to answer an IR learn or rename (the user points the remote at it). */
    static final int IRT_ANSWER_MS = 1000;
    /** The event that answers an IR learn or rename, with 0 (done) or 1 (failed). */
    static final int EVENT_IRT_LEARN_RESULT = 2005;

    private static Handler deviceClock;

    /**
     * A sub-device's recorded history ("history" in its node, oldest first): the data file gives
     * each record's age in seconds ("ago"), which becomes its time; each gets the next index.
     */
    private static void loadHistory(JSONObject node) {
        int now = (int) (System.currentTimeMillis() / 1000);
        int index = 0;
        for (JSONObject record : list(node, "history")) {
            if (record.containsKey("ago")) {
                record.put("timestamp", now - record.getIntValue("ago"));
                record.remove("ago");
            }
            record.put("index", ++index);
        }
    }

    /** The device records something that happened now. */
    static void record(int handle, int type, int value) {
        JSONObject node = nodes.get(handle);
        JSONArray history = node.getJSONArray("history");
        if (history == null) {
            history = new JSONArray();
            node.put("history", history);
        }
        JSONObject record = new JSONObject();
        record.put("index", history.size() + 1);
        record.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        record.put("type", type);
        record.put("value", value);
        history.add(record);
        if (isHistoryV2(node)) {
            postEvent(EVENT_HIS_NEW, handle, record.getIntValue("index"));
        }
    }

    /** Hands an event to the app after the device's delay. */
    private static void postEventLater(final int event, final int handle, final int err, int delayMs) {
        if (deviceClock == null) {
            deviceClock = new Handler(Looper.getMainLooper());
        }
        deviceClock.postDelayed(new Runnable() {
            @Override
            public void run() {
                postEvent(event, handle, err);
            }
        }, delayMs);
    }

    /**
     * The old-style history query: the device puts its records newer than lastTime (newest first)
     * in its state's his, as its state's record class (motion sensor: its motions; detector: alarm,
     * battery and pause records), then reports the change.
     */
    public static synchronized int ClRFDevQueryHistory(int handle, int lastTime) {
        JSONObject body = stateOf(handle, HmBodyInfo.class);
        JSONObject detector = stateOf(handle, CommDetector.class);
        if (body == null && detector == null) {
            return RS_ERROR;
        }
        JSONArray his = new JSONArray();
        List<JSONObject> records = list(nodes.get(handle), "history");
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject record = records.get(i);
            int type = record.getIntValue("type");
            if (record.getIntValue("timestamp") <= lastTime || (body != null && type != HIS_ALARM)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("is_valid", true);
            item.put("time_stamp", record.getIntValue("timestamp"));
            if (detector != null) {
                item.put("info_type", type == HIS_BATTERY ? 1 : type == HIS_PAUSE ? 2 : 0);
                item.put("value", record.getIntValue("value"));
            }
            his.add(item);
        }
        (body != null ? body : detector).put("his", his);
        return changed(handle);
    }

    /** Events of the newer (Macbee 2.0) history: new records, records pushed, push done. */
    static final int EVENT_HIS_NEW = 1285, EVENT_HIS_DATA = 1286, EVENT_HIS_DONE = 1291;

    /**
     * A newer sub-device's history fetch: from which index and how many records it pushes while
     * the app shows its history ("his_limit" in its node).
     */
    public static synchronized int ClRfdevSetHistoryLimit(int handle, int startIndex, short count) {
        JSONObject node = nodes.get(handle);
        if (node == null || !isHistoryV2(node)) {
            return RS_ERROR;
        }
        JSONObject limit = new JSONObject();
        limit.put("start", startIndex);
        limit.put("count", count);
        node.put("his_limit", limit);
        if (node.getBooleanValue("his_shown")) {
            pushHistory(handle, node);
        }
        return 0;
    }

    /** The app enters (the device pushes its records) or leaves a newer sub-device's history. */
    public static synchronized int ClRfdevShowhideHistory(int handle, boolean show) {
        JSONObject node = nodes.get(handle);
        if (node == null || !isHistoryV2(node)) {
            return RS_ERROR;
        }
        node.put("his_shown", show);
        if (show) {
            pushHistory(handle, node);
        }
        return 0;
    }

    /** The records the device pushed last, newest first; null when it pushed none. */
    public static synchronized RfCommHistoryItem[] ClRfdevReadAllHistoryItem(int handle) {
        JSONObject node = nodes.get(handle);
        JSONArray pushed = node == null ? null : node.getJSONArray("his_pushed");
        if (pushed == null) {
            return null;
        }
        RfCommHistoryItem[] items = new RfCommHistoryItem[pushed.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = pushed.getJSONObject(i).toJavaObject(RfCommHistoryItem.class);
            items[i].valid = true;
        }
        return items;
    }

    private static boolean isHistoryV2(JSONObject node) {
        JSONObject rfdev = node.getJSONObject("rfdev");
        return rfdev != null && rfdev.getBooleanValue("is_support_macbee_v20");
    }

    /** The device pushes its records from the limit's start index, the newest count of them. */
    private static void pushHistory(int handle, JSONObject node) {
        JSONObject limit = node.getJSONObject("his_limit");
        int start = limit == null ? 0 : limit.getIntValue("start");
        int count = limit == null ? Short.MAX_VALUE : limit.getIntValue("count");
        List<JSONObject> records = list(node, "history");
        JSONArray pushed = new JSONArray();
        for (int i = records.size() - 1; i >= 0 && pushed.size() < count; i--) {
            if (records.get(i).getIntValue("index") >= start) {
                pushed.add(records.get(i));
            }
        }
        node.put("his_pushed", pushed);
        postEvent(EVENT_HIS_DATA, handle, pushed.size());
        postEvent(EVENT_HIS_DONE, handle, 0);
    }

    /** The gateway reports the work state of its sub-devices: each one's change event. */
    public static synchronized int ClRFGWDevWorkQuery(int devHandle, int[] slaveHandles) {
        if (nodes.get(devHandle) == null) {
            return RS_ERROR;
        }
        for (int slave : slaveHandles) {
            if (nodes.get(slave) != null) {
                postEvent(UE_INFO_MODIFY, slave, 0);
            }
        }
        return 0;
    }

    /** Pauses a detector's alarm for seconds (type 1; 0 resumes it); the device records it. */
    public static synchronized int ClRfSetAlarmTime(int handle, byte type, int seconds) {
        JSONObject state = stateOf(handle, CommDetector.class);
        if (state == null || type != 1) {
            return RS_ERROR;
        }
        JSONObject stat = state.getJSONObject("stat");
        stat.put("is_pause_alarm", seconds > 0);
        JSONArray time = new JSONArray();
        time.add(seconds > 0 ? (int) (System.currentTimeMillis() / 1000) + seconds : 0);
        time.add(0);
        time.add(0);
        JSONObject alarmTime = new JSONObject();
        alarmTime.put("time", time);
        state.put("alarm_time", alarmTime);
        record(handle, HIS_PAUSE, seconds > 0 ? 1 : 0);
        return changed(handle);
    }

    /** Clears a detector's (SOS) alarm; the device records that the alarm ended. */
    public static synchronized int ClRfSetAlarmClc(int handle) {
        JSONObject state = stateOf(handle, CommDetector.class);
        if (state == null) {
            return RS_ERROR;
        }
        state.getJSONObject("stat").put("is_alarm", false);
        record(handle, HIS_ALARM, 0);
        return changed(handle);
    }

    private static JSONObject irtKey(JSONObject irt, int keyId) {
        for (JSONObject key : list(irt, "key")) {
            if (key.getIntValue("id") == keyId) {
                return key;
            }
        }
        return null;
    }

    /**
     * An IR remote's key: mode 1 learns its code (key 0: a new key with the next id), mode 0 renames
     * it. The remote answers a moment later with EVENT_IRT_LEARN_RESULT (0 done, 1 no such key) and,
     * when done, its change.
     */
    public static synchronized int ClRfDevIrtKeyLearn(int handle, byte mode, int keyId, String name) {
        JSONObject state = stateOf(handle, RfWukongInfo.class);
        if (state == null) {
            return RS_ERROR;
        }
        JSONObject irt = state.getJSONObject("irt_state");
        JSONObject key = irtKey(irt, keyId);
        if (key == null && keyId == 0 && mode == 1) {
            int id = 0;
            for (JSONObject k : list(irt, "key")) {
                id = Math.max(id, k.getIntValue("id"));
            }
            key = new JSONObject();
            key.put("id", id + 1);
            irt.getJSONArray("key").add(key);
            irt.put("num", irt.getJSONArray("key").size());
        }
        if (key != null) {
            key.put("key_name", name);
            if (mode == 1) {
                key.put("valid", true);
            }
            postEventLater(UE_INFO_MODIFY, handle, 0, IRT_ANSWER_MS);
        }
        postEventLater(EVENT_IRT_LEARN_RESULT, handle, key != null ? 0 : 1, IRT_ANSWER_MS);
        return 0;
    }

    /** Sends a learned key's code ("sent_key" keeps the key the remote sent last); a key not learned can't be sent. */
    public static synchronized int ClRfDevIrtKeyTry(int handle, int keyId) {
        JSONObject state = stateOf(handle, RfWukongInfo.class);
        JSONObject key = state == null ? null : irtKey(state.getJSONObject("irt_state"), keyId);
        if (key == null || !key.getBooleanValue("valid")) {
            return RS_ERROR;
        }
        state.put("sent_key", keyId);
        return 0;
    }

    public static synchronized int ClRfDevIrtKeyDelete(int handle, int keyId) {
        JSONObject state = stateOf(handle, RfWukongInfo.class);
        JSONObject irt = state == null ? null : state.getJSONObject("irt_state");
        JSONObject key = irt == null ? null : irtKey(irt, keyId);
        if (key == null) {
            return RS_ERROR;
        }
        irt.getJSONArray("key").remove(key);
        irt.put("num", irt.getJSONArray("key").size());
        return changed(handle);
    }

    /** Switches the paths of a smart box in pathMask (bit i: path i) on or off. */
    public static synchronized int ClRfSmartBoxCtrl(int handle, int pathMask, boolean on) {
        JSONObject state = stateOf(handle, KndSmartBoxInfo.class);
        if (state == null) {
            return RS_ERROR;
        }
        int all = (1 << state.getIntValue("group_num")) - 1;
        int mask = state.getBooleanValue("single_switch") ? all : pathMask & all;
        int bits = state.getIntValue("onoff_stat");
        state.put("onoff_stat", on ? bits | mask : bits & ~mask);
        return changed(handle);
    }

    /** Logs in a device with its account (its sn) and password; 0 when they match. */
    public static synchronized int ClUserLogin(UserInfo info, String username, String password, int flag) {
        for (JSONObject u : list(home, "users")) {
            if (u.getString("username").equals(username)) {
                return u.getString("password").equals(password) ? 0 : LinkageCloud.ERR_PASSWORD;
            }
        }
        return LinkageCloud.ERR_NOT_EXIST;
    }

    /** The devices found on the local network: the online devices of the home. */
    public static synchronized LanDevInfo[] ClGetProbeList() {
        List<LanDevInfo> out = new ArrayList<>();
        for (JSONObject u : list(home, "users")) {
            for (JSONObject d : list(u, "dev")) {
                if (d.getBooleanValue("is_online")) {
                    LanDevInfo info = new LanDevInfo();
                    info.dev_sn = d.getLongValue("sn");
                    out.add(info);
                }
            }
        }
        return out.toArray(new LanDevInfo[0]);
    }

    /** The RF link state a sub-device reported (its "rf_statu" node), or null. */
    public static synchronized RFDevStatu ClRFDevStatuGet(int handle) {
        JSONObject n = nodes.get(handle);
        JSONObject statu = n == null ? null : n.getJSONObject("rf_statu");
        return statu == null ? null : statu.toJavaObject(RFDevStatu.class);
    }

    /** Tells a gateway who uses it; kept with the gateway. */
    public static synchronized int ClLanuserSetUerInfo(int devHandle, LanUserInfo info) {
        JSONObject dev = nodes.get(devHandle);
        if (dev == null || info == null) {
            return RS_ERROR;
        }
        JSONObject lanUser = new JSONObject();
        lanUser.put("user_id", info.user_id);
        lanUser.put("phone_model", info.phone_model);
        dev.put("lan_user", lanUser);
        return 0;
    }

    /** Sends an event again, as it first came; it is not held a second time. */
    public static void sendEvent(int type, int event, int handle, int err) {
        CLibService.onClibSentEvent(event, handle, err);
    }

    /** Raises an event as the library does. */
    public static void pumpEvent(int event, int handle, int err) {
        postEvent(event, handle, err);
    }

    // ------------------------------------------------------------------ linkage (see LinkageCloud)

    public static CLibLinkageInfo ClLkGetLinkageInfo() {
        return LinkageCloud.info();
    }

    public static CLibLinkageCommunity ClLkGetCommunity(int handle) {
        return LinkageCloud.community(handle);
    }

    public static int ClLkUserCreate(String name, String pwd) {
        return LinkageCloud.userCreate(name, pwd);
    }

    public static int ClLkUserLogin(String name, String pwd) {
        return LinkageCloud.userLogin(name, pwd);
    }

    public static int ClLkUserLogout(String name) {
        return LinkageCloud.userLogout(name);
    }

    public static int ClLkUserDel(String name) {
        return LinkageCloud.userDel(name);
    }

    public static int ClLkUserModify(String name, String pwd) {
        return LinkageCloud.userModify(name, pwd);
    }

    public static int ClLkUserSwitch(String name) {
        return LinkageCloud.userSwitch(name);
    }

    public static boolean ClLkIsSameUserPwd(String name, String pwd) {
        return LinkageCloud.isSameUserPwd(name, pwd);
    }

    public static int ClLkUserGetName(CLibLinkageInfo info) {
        info.user_name = LinkageCloud.userName();
        return 0;
    }

    public static int ClLkUpdateManifest(CLibLinkageInfo info) {
        LinkageCloud.fillManifest(info);
        return 0;
    }

    public static int ClLkManifestQuery() {
        return LinkageCloud.manifestQuery();
    }

    public static int ClLkCustomManifestQuery() {
        return LinkageCloud.manifestQuery();
    }

    public static int ClLkGetLanguage() {
        return LinkageCloud.language();
    }

    public static int ClLkSetLanguage(byte lang) {
        return LinkageCloud.setLanguage(lang);
    }

    public static LinkageNotify ClLkGetNotify() {
        return new LinkageNotify();
    }

    public static WidgetConfig ClGetWidgetInfo() {
        return LinkageCloud.widgetInfo();
    }

    public static int ClUpdateWidgetInfo() {
        return LinkageCloud.updateWidgetInfo();
    }

    public static LnkgMiscInfo ClLaMiscInfoGet() {
        return LinkageCloud.miscInfo();
    }

    public static int ClLaVerifyCodeQuery(byte type, byte lang, String appName, String account) {
        return LinkageCloud.verifyCodeQuery(type, lang, appName, account);
    }

    public static int ClLaVerifyCodeVerify(int code) {
        return LinkageCloud.verifyCodeVerify(code);
    }

    public static int ClLaBindEmailOrPhoneQuery(byte type) {
        return LinkageCloud.bindQuery(type);
    }

    public static int ClLaUnbindEmailOrPhone(byte type) {
        return LinkageCloud.unbind(type);
    }

    /** Makes a home; out, when it has public handle and id fields, gets the new home's. */
    public static int ClLkCommunityCreate(Object out, String name) {
        return LinkageCloud.communityCreate(out, name);
    }

    public static int ClLkCommunityDel(int handle, int homeId) {
        return LinkageCloud.communityDel(handle, homeId);
    }

    public static int ClLkCommunityEdit(int handle, int homeId, String name) {
        return LinkageCloud.communityEdit(handle, homeId, name);
    }

    public static int ClLkCommunityAddDev(int handle, int homeId, long[] sns) {
        return LinkageCloud.communityDevs(handle, homeId, sns, true);
    }

    public static int ClLkCommunityDelDev(int handle, int homeId, long[] sns, byte type) {
        return LinkageCloud.communityDevs(handle, homeId, sns, false);
    }

    public static int ClLkCommunityAutoLogin(int handle, long[] sns) {
        return LinkageCloud.communityAutoLogin(handle, sns);
    }

    public static int ClLkCommunityConfigEvent(int handle, int id, int homeId, int eventId) {
        return LinkageCloud.communityConfigEvent(handle, homeId, eventId);
    }

    public static int ClLkCommunityModulesQuery(int handle, int homeId) {
        return LinkageCloud.communityQuery(handle, homeId);
    }

    public static int ClLkCommunityRuleQuery(int handle, int homeId, int ruleId) {
        return LinkageCloud.communityQuery(handle, homeId);
    }

    public static int ClLkCommunitySetActive(int homeId) {
        return LinkageCloud.setActive(homeId);
    }

    public static int ClLkCommunityRuleAdd(int handle, int homeId, int ruleId, String json, boolean enable) {
        return LinkageCloud.ruleAdd(handle, homeId, ruleId, json, enable);
    }

    public static int ClLkCommunityRuleDel(int handle, int homeId, int ruleId) {
        return LinkageCloud.ruleDel(handle, homeId, ruleId);
    }

    public static int ClLkCommunityRuleEnable(int handle, int homeId, int ruleId, boolean enable) {
        return LinkageCloud.ruleEnable(handle, homeId, ruleId, enable);
    }

    public static int ClLkCommunityRuleExec(int handle, int homeId, int ruleId) {
        return LinkageCloud.ruleExec(handle, homeId, ruleId);
    }

    public static int ClLkCommunityRuleLogQuery(int homeId, int start, int count) {
        return LinkageCloud.ruleLogQuery(homeId, start, count);
    }

    public static LnkgRuleLog ClLkCommunityRuleLogGet(int homeId) {
        return LinkageCloud.ruleLogGet(homeId);
    }

    public static int ClLkCommunityShareRequest(int handle, int homeId) {
        return LinkageCloud.shareRequest(handle, homeId);
    }

    public static int ClLkCommunityShareQuery(int handle, int homeId) {
        return LinkageCloud.shareRequest(handle, homeId);
    }

    public static int ClLkCommunityShareRegister(int handle, int homeId, String code, String pwd) {
        return LinkageCloud.shareRegister(code, pwd);
    }

    public static int ClLkCommunityShareDel(int handle, int homeId, int userId) {
        return LinkageCloud.shareDel(handle, homeId, userId);
    }

    public static int ClLkCommunityShareEdit(int handle, int homeId, int userId, byte level, String name) {
        return LinkageCloud.shareEdit(handle, homeId, userId, level, name);
    }

    public static int ClLaLabelSet(int homeId, short labelId, String name, long[] members) {
        return LinkageCloud.labelSet(homeId, labelId, name, members);
    }

    public static int ClLaLabelDel(int homeId, short labelId) {
        return LinkageCloud.labelDel(homeId, labelId);
    }

    public static int ClLaBindDevToLabel(int homeId, long sn, short[] labelIds) {
        return LinkageCloud.bindDevToLabels(homeId, sn, labelIds);
    }

    public static int ClLaDictSet(int homeId, byte[] key, byte[] value) {
        return LinkageCloud.dictSet(homeId, key, value);
    }

    public static int ClLaDictQuery(int homeId, byte[] key) {
        return LinkageCloud.dictQuery(homeId, key);
    }

    public static int ClLaDictDel(int homeId, byte[] key) {
        return LinkageCloud.dictDel(homeId, key);
    }

    public static int ClLaShortcutSet(int homeId, byte idx, boolean valid, String name, int ruleId, String reserve) {
        return LinkageCloud.shortcutSet(homeId, idx, valid, name, ruleId, reserve);
    }
}
