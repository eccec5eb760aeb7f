package com.ixnezo.clib;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibService;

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
 * new Java objects; commands change the state and are followed by the event the screens wait
 * for, delivered the way the native library does it: through the one static Java entry
 * {@link CLibService#onClibEvent(int, int, int)}.
 */
public class CLib {
    /** A device or one of its objects changed. */
    public static final int UE_INFO_MODIFY = 4;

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
                }
            }
        }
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
        List<JSONObject> objs = list(d, "objs");
        dev.objs = new Obj[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            dev.objs[i] = buildObj(objs.get(i), dev);
        }
        dev.num_objs = dev.objs.length;
        return dev;
    }

    static Obj buildObj(JSONObject o, DevInfo dev) {
        Obj obj = o.containsKey("dev_type") ? o.toJavaObject(Slave.class) : o.toJavaObject(Obj.class);
        obj.dev_info = dev;
        return obj;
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
}
