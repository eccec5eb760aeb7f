package com.ixnezo.clib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * STAND-IN for the vendor's linkage cloud, which the native library talks to and which can't be
 * had. It keeps accounts, their homes (with the stand-in home's devices), the rules as their JSON
 * text, labels, shortcuts, a dictionary, share codes and members, and a rule log, starting from
 * stubs/linkage.json. The manifests and module templates it hands out are files under
 * stubs/linkage/, served by {@link StubFileServer} at the address the settings name; its web
 * service (password reset, the home-screen widget's rules) is {@link StubWebServer}. The mails it
 * sends (verification codes, new passwords) go to its outbox, a text file the settings name, where
 * a person reads them. Each change is followed by the library event the app waits for.
 */
class LinkageCloud {
    // events of the linkage part of the library
    static final int EV_USER_CHANGED = 2101;
    static final int EV_HOME_CHANGED = 2102;
    static final int EV_HOME_DEVS_AUTO_LOGIN = 2104;
    static final int EV_HOME_DEVS_ADDED = 2105;
    static final int EV_HOME_DEVS_REMOVED = 2106;
    static final int EV_SHARE_JOINED = 2107;
    static final int EV_SHARE_JOIN_FAILED = 2109;
    static final int EV_HOME_DEL_FAILED = 2110;
    static final int EV_SHARE_CODE = 2113;
    static final int EV_RULE_EXECUTED = 2115;
    static final int EV_USER_CREATE_FAILED = 2120;
    static final int EV_USER_CREATED = 2121;
    static final int EV_LOGIN_FAILED = 2122;
    static final int EV_LOGIN_OK = 2123;
    static final int EV_USER_MODIFIED = 2124;
    static final int EV_MEMBER_EDITED = 2140;
    static final int EV_MEMBER_REMOVED = 2142;
    static final int EV_MANIFEST_CHANGED = 2152;
    static final int EV_PASSWORD_ERROR = 2154;
    static final int EV_LABEL_SET = 2159;
    static final int EV_LABEL_DELETED = 2161;
    static final int EV_DICT = 2163;
    static final int EV_DICT_DELETED = 2164;
    static final int EV_SHORTCUT_SET = 2166;
    static final int EV_LABELS_BOUND = 2167;
    static final int EV_RULE_LOG = 2169;
    static final int EV_RULE_LOG_PUSH = 2173;
    static final int EV_WIDGET_INFO = 2174;
    static final int EV_CODE_SENT = 2175;
    static final int EV_CODE_SEND_FAILED = 2176;
    static final int EV_CODE_SAME_EMAIL = 2177;
    static final int EV_CODE_EMAIL_TAKEN = 2178;
    static final int EV_CODE_VERIFIED = 2179;
    static final int EV_CODE_WRONG = 2180;
    static final int EV_CODE_EXPIRED = 2181;
    static final int EV_BIND_INFO = 2182;
    static final int EV_NOT_BOUND = 2183;
    static final int EV_UNBOUND = 2186;

    // error codes the app knows (LinkageManager.LA_*)
    static final int ERR_NOT_EXIST = 4;
    static final int ERR_CREATE_EXIST = 5;
    static final int ERR_PASSWORD = 8;
    static final int ERR_DEL_DEFAULT_HOME = 9;

    static final int HOME_HANDLE_BASE = 0x04000000;
    static final int SHORTCUT_NUM = 6;

    private static JSONObject cloud;
    private static String user;
    private static String widgetKey;
    private static JSONArray lastLogQuery = new JSONArray();
    private static File outbox;
    private static final Random random = new Random();

    static synchronized void load(File file) {
        try {
            cloud = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in linkage cloud not readable: " + file, e);
        }
        user = null;
        widgetKey = null;
        lastLogQuery = new JSONArray();
        StubFileServer.serve(new File(file.getParentFile(), "linkage"), cloud.getIntValue("server_port"));
        StubWebServer.serve(new File(file.getParentFile(), "linkage-web.p12"), cloud.getIntValue("web_port"));
        outbox = new File(file.getParentFile().getParentFile(), cloud.getString("outbox"));
    }

    /** The domain of the cloud's web service, as the library hands it to the app. */
    private static String webDoname() {
        return cloud.getString("server_host") + ":" + StubWebServer.port();
    }

    /** Sends a mail: it is added to the outbox file and logged; false when it can't be written. */
    private static boolean mail(String to, String subject, String body) {
        String text = "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n\n";
        System.out.print("[stand-in cloud outbox] " + text);
        try {
            outbox.getParentFile().mkdirs();
            Files.write(outbox.toPath(), text.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The address of the cloud's file server, its name resolved through the library's DNS cache. */
    private static String base() {
        return "http://" + CLib.resolve(cloud.getString("server_host")) + ":" + StubFileServer.port() + "/linkage/";
    }

    private static void post(int event, int handle, int err) {
        CLib.postEvent(event, handle, err);
    }

    // ------------------------------------------------------------------ state lookups

    private static JSONArray array(JSONObject node, String key) {
        JSONArray a = node.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            node.put(key, a);
        }
        return a;
    }

    /** The account of this name; null when there is none, as for a null name. */
    private static JSONObject account(String name) {
        for (JSONObject a : CLib.list(cloud, "accounts")) {
            if (a.getString("name").equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject home(int homeId) {
        for (JSONObject h : CLib.list(cloud, "homes")) {
            if (h.getIntValue("home_id") == homeId) {
                return h;
            }
        }
        return null;
    }

    private static JSONObject homeByHandle(int handle) {
        return home(handle - HOME_HANDLE_BASE);
    }

    private static JSONObject find(JSONArray items, String key, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getLongValue(key) == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static int userId() {
        JSONObject a = account(user);
        return a == null ? 0 : a.getIntValue("user_id");
    }

    /** The homes the logged-in user is a member of. */
    private static List<JSONObject> myHomes() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : CLib.list(cloud, "homes")) {
            if (user != null && find(array(h, "members"), "user_id", userId()) != null) {
                out.add(h);
            }
        }
        return out;
    }

    private static long[] toLongs(JSONArray a) {
        long[] out = new long[a == null ? 0 : a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.getLongValue(i);
        }
        return out;
    }

    private static int handleOf(JSONObject home) {
        return HOME_HANDLE_BASE + home.getIntValue("home_id");
    }

    private static int nextId(String counter) {
        int id = cloud.getIntValue(counter) + 1;
        cloud.put(counter, id);
        return id;
    }

    /** A new home of the account holding the stand-in home's devices. */
    private static JSONObject newHome(JSONObject account, String name, boolean isDefault) {
        JSONObject home = new JSONObject();
        home.put("home_id", nextId("last_home_id"));
        home.put("home_name", name);
        home.put("is_def_home", isDefault);
        home.put("passwd", "");
        JSONArray devs = new JSONArray();
        for (UserInfo u : CLib.ClUserList()) {
            if (u.getMasterDeviceInfo() != null) {
                devs.add(u.getMasterDeviceInfo().sn);
            }
        }
        home.put("devs", devs);
        JSONObject owner = new JSONObject();
        owner.put("user_id", account.getIntValue("user_id"));
        owner.put("level", 0);
        owner.put("desc", account.getString("name"));
        array(home, "members").add(owner);
        array(cloud, "homes").add(home);
        return home;
    }

    // ------------------------------------------------------------------ what the library reports

    static synchronized CLibLinkageInfo info() {
        if (user == null) {
            return null;
        }
        CLibLinkageInfo info = new CLibLinkageInfo();
        info.language = cloud.getByteValue("language");
        info.user_name = user;
        List<JSONObject> homes = myHomes();
        info.communities = new CLibLinkageCommunity[homes.size()];
        for (int i = 0; i < homes.size(); i++) {
            info.communities[i] = community(homes.get(i));
        }
        fillManifest(info);
        return info;
    }

    static synchronized void fillManifest(CLibLinkageInfo info) {
        info.user_id = new int[] {userId()};
        JSONObject m = cloud.getJSONObject("manifest");
        info.manifest_url = base() + m.getString("file");
        info.manifest_time = m.getIntValue("time");
        m = cloud.getJSONObject("custom_manifest");
        info.custom_manifest_url = base() + m.getString("file");
        info.custom_manifest_time = m.getIntValue("time");
    }

    static synchronized CLibLinkageCommunity community(int handle) {
        JSONObject home = homeByHandle(handle);
        return home == null ? null : community(home);
    }

    private static CLibLinkageCommunity community(JSONObject home) {
        CLibLinkageCommunity c = new CLibLinkageCommunity();
        c.handle = handleOf(home);
        c.home_id = home.getIntValue("home_id");
        c.home_name = home.getString("home_name");
        c.online = true;
        c.is_def_home = home.getBooleanValue("is_def_home");
        c.share = home.getString("share");
        c.home_passwd = home.getString("passwd").getBytes(StandardCharsets.UTF_8);
        List<DevInfo> devs = new ArrayList<>();
        for (UserInfo u : CLib.ClUserList()) {
            DevInfo dev = u.getMasterDeviceInfo();
            if (dev != null && array(home, "devs").contains(dev.sn)) {
                devs.add(dev);
            }
        }
        c.dev = devs.toArray(new DevInfo[0]);
        JSONObject modules = cloud.getJSONObject("modules");
        JSONArray files = modules.getJSONArray("files");
        c.url_array = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            c.url_array[i] = base() + files.getString(i);
        }
        c.last_template_time = modules.getIntValue("time");
        c.last_rule_time = cloud.getIntValue("rule_time");
        c.rule_array = array(home, "rules").toJavaList(CLibLinkageRule.class).toArray(new CLibLinkageRule[0]);
        JSONArray labels = array(home, "labels");
        c.lables = new ClibLnkgLabel[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            JSONObject l = labels.getJSONObject(i);
            c.lables[i] = new ClibLnkgLabel();
            c.lables[i].id = l.getShortValue("id");
            c.lables[i].name = l.getString("name");
            c.lables[i].members = toLongs(l.getJSONArray("members"));
        }
        c.la_sc_key = new ClibLnkgShortcut[SHORTCUT_NUM];
        for (int i = 0; i < SHORTCUT_NUM; i++) {
            JSONObject s = array(home, "shortcuts").size() > i ? array(home, "shortcuts").getJSONObject(i) : null;
            c.la_sc_key[i] = s == null ? new ClibLnkgShortcut() : s.toJavaObject(ClibLnkgShortcut.class);
        }
        JSONObject dict = home.getJSONObject("dict");
        List<ClibLnkgDict> entries = new ArrayList<>();
        for (String key : dict == null ? new ArrayList<String>() : dict.keySet()) {
            ClibLnkgDict d = new ClibLnkgDict();
            d.key = key.getBytes(StandardCharsets.UTF_8);
            d.value = dict.getString(key).getBytes(StandardCharsets.UTF_8);
            entries.add(d);
        }
        c.dict = entries.toArray(new ClibLnkgDict[0]);
        c.share_desc_array = array(home, "members").toJavaList(ClibLnkgShareDesc.class)
                .toArray(new ClibLnkgShareDesc[0]);
        return c;
    }

    // ------------------------------------------------------------------ accounts

    static synchronized int userCreate(String name, String pwd) {
        if (name == null || name.isEmpty() || pwd == null) {
            return -1;
        }
        if (account(name) != null) {
            post(EV_USER_CREATE_FAILED, 0, ERR_CREATE_EXIST);
            return 0;
        }
        JSONObject a = new JSONObject();
        a.put("name", name);
        a.put("password", pwd);
        a.put("user_id", nextId("last_user_id"));
        array(cloud, "accounts").add(a);
        newHome(a, "", true);
        post(EV_USER_CREATED, 0, 0);
        return 0;
    }

    static synchronized int userLogin(String name, String pwd) {
        JSONObject a = account(name);
        if (a == null) {
            post(EV_LOGIN_FAILED, 0, ERR_NOT_EXIST);
        } else if (!a.getString("password").equals(pwd)) {
            post(EV_PASSWORD_ERROR, 0, ERR_PASSWORD);
            post(EV_LOGIN_FAILED, 0, ERR_PASSWORD);
        } else {
            user = name;
            post(EV_USER_CHANGED, 0, 0);
            post(EV_LOGIN_OK, 0, 0);
            updateWidgetInfo();
        }
        return 0;
    }

    static synchronized int userLogout(String name) {
        if (user == null || !user.equals(name)) {
            return -1;
        }
        user = null;
        widgetKey = null;
        post(EV_USER_CHANGED, 0, 0);
        return 0;
    }

    static synchronized int userDel(String name) {
        JSONObject a = account(name);
        if (a == null) {
            return -1;
        }
        array(cloud, "accounts").remove(a);
        for (JSONObject h : CLib.list(cloud, "homes")) {
            JSONObject member = find(array(h, "members"), "user_id", a.getIntValue("user_id"));
            if (member != null) {
                array(h, "members").remove(member);
            }
        }
        if (name.equals(user)) {
            user = null;
        }
        post(EV_USER_CHANGED, 0, 0);
        return 0;
    }

    static synchronized int userModify(String name, String pwd) {
        JSONObject a = account(name);
        if (a == null || pwd == null) {
            return -1;
        }
        a.put("password", pwd);
        post(EV_USER_MODIFIED, 0, 0);
        return 0;
    }

    static synchronized int userSwitch(String name) {
        if (account(name) == null) {
            return -1;
        }
        user = name;
        post(EV_USER_CHANGED, 0, 0);
        return 0;
    }

    static synchronized boolean isSameUserPwd(String name, String pwd) {
        JSONObject a = account(name);
        return a != null && a.getString("password").equals(pwd);
    }

    static synchronized String userName() {
        return user;
    }

    static synchronized int language() {
        return cloud.getIntValue("language");
    }

    static synchronized int setLanguage(byte lang) {
        cloud.put("language", lang);
        return 0;
    }

    static synchronized int manifestQuery() {
        post(EV_MANIFEST_CHANGED, 0, 0);
        return 0;
    }

    static synchronized WidgetConfig widgetInfo() {
        WidgetConfig config = new WidgetConfig();
        config.key = widgetKey;
        config.doname = widgetKey == null ? null : webDoname();
        return config;
    }

    /** A new widget key for the logged-in user; the old one is no longer answered. */
    static synchronized int updateWidgetInfo() {
        if (user == null) {
            return -1;
        }
        widgetKey = Long.toHexString(random.nextLong());
        post(EV_WIDGET_INFO, 0, 0);
        return 0;
    }

    // ------------------------------------------------------------------ the account's e-mail

    static synchronized LnkgMiscInfo miscInfo() {
        LnkgMiscInfo info = new LnkgMiscInfo();
        info.doname = webDoname();
        JSONObject a = account(user);
        if (a != null && a.getString("email") != null) {
            info.epb_info = new LnkgEmailPhoneBindInfo();
            info.epb_info.bind_email_content = a.getString("email");
        }
        return info;
    }

    private static JSONObject accountByEmail(String email) {
        for (JSONObject a : CLib.list(cloud, "accounts")) {
            if (email.equalsIgnoreCase(a.getString("email"))) {
                return a;
            }
        }
        return null;
    }

    /** Mails a six-digit code to the address (type 0: e-mail, the only kind the cloud binds). */
    static synchronized int verifyCodeQuery(byte type, byte lang, String appName, String email) {
        JSONObject me = account(user);
        if (me == null || type != 0 || email == null || email.isEmpty()) {
            return -1;
        }
        JSONObject owner = accountByEmail(email);
        if (owner == me) {
            post(EV_CODE_SAME_EMAIL, 0, 0);
        } else if (owner != null) {
            post(EV_CODE_EMAIL_TAKEN, 0, 0);
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            if (!mail(email, appName + " verification code", "The code that binds this address to the account "
                    + user + " is " + code + ". It is valid for " + cloud.getIntValue("code_valid_secs") / 60
                    + " minutes.")) {
                post(EV_CODE_SEND_FAILED, 0, 0);
                return 0;
            }
            JSONObject pending = new JSONObject();
            pending.put("email", email);
            pending.put("code", Integer.parseInt(code));
            pending.put("time", System.currentTimeMillis());
            me.put("pending_code", pending);
            post(EV_CODE_SENT, 0, 0);
        }
        return 0;
    }

    /** Binds the address the code was mailed to, when the code is the one mailed and still valid. */
    static synchronized int verifyCodeVerify(int code) {
        JSONObject me = account(user);
        if (me == null) {
            return -1;
        }
        JSONObject pending = me.getJSONObject("pending_code");
        if (pending == null || pending.getIntValue("code") != code) {
            post(EV_CODE_WRONG, 0, 0);
        } else if (System.currentTimeMillis() - pending.getLongValue("time") > cloud.getIntValue("code_valid_secs") * 1000L) {
            post(EV_CODE_EXPIRED, 0, 0);
        } else {
            me.remove("pending_code");
            me.put("email", pending.getString("email"));
            post(EV_CODE_VERIFIED, 0, 0);
        }
        return 0;
    }

    static synchronized int bindQuery(byte type) {
        JSONObject me = account(user);
        if (me == null || type != 0) {
            return -1;
        }
        post(me.getString("email") != null ? EV_BIND_INFO : EV_NOT_BOUND, 0, 0);
        return 0;
    }

    static synchronized int unbind(byte type) {
        JSONObject me = account(user);
        if (me == null || type != 0 || me.remove("email") == null) {
            return -1;
        }
        post(EV_UNBOUND, 0, 0);
        return 0;
    }

    // ------------------------------------------------------------------ the web service

    /**
     * A new password for the account, mailed to its bound address: 0 done; 1 a parameter missing;
     * 2 no account with this name bound to this address; 3 asked again too soon.
     */
    static synchronized int resetPassword(String name, String type, String email, String appName) {
        if (name == null || name.isEmpty() || email == null || email.isEmpty() || !"0".equals(type)) {
            return 1;
        }
        JSONObject a = account(name);
        if (a == null || !email.equalsIgnoreCase(a.getString("email"))) {
            return 2;
        }
        long now = System.currentTimeMillis();
        if (now - a.getLongValue("reset_time") < cloud.getIntValue("reset_interval_secs") * 1000L) {
            return 3;
        }
        String pwd = String.format("%08d", random.nextInt(100000000));
        a.put("password", pwd);
        a.put("reset_time", now);
        mail(email, appName + " password", "The new password of the account " + name + " is " + pwd + ".");
        return 0;
    }

    /** The home the widget asks for when it is one of the user's, else the user's first. */
    private static JSONObject widgetHome(int homeId) {
        JSONObject home = myHome(homeId);
        return home != null || myHomes().isEmpty() ? home : myHomes().get(0);
    }

    private static JSONObject result(int result) {
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        return answer;
    }

    /** The home's shortcut rules for the widget with the user's current key (else result 1). */
    static synchronized JSONObject widgetRules(String key, int homeId) {
        if (widgetKey == null || !widgetKey.equals(key)) {
            return result(1);
        }
        JSONObject answer = result(0);
        JSONArray linkage = new JSONArray();
        JSONObject home = widgetHome(homeId);
        List<JSONObject> shortcuts = CLib.list(home, "shortcuts");
        for (int i = 0; i < shortcuts.size(); i++) {
            JSONObject s = shortcuts.get(i);
            if (s.getBooleanValue("valid")) {
                JSONObject item = new JSONObject();
                item.put("name", s.getString("name"));
                item.put("rule_id", s.getIntValue("rule_id"));
                item.put("index", i + 1);
                linkage.add(item);
            }
        }
        answer.put("linkage", linkage);
        return answer;
    }

    /** Runs the rule for the widget: 0 run; 1 not the current key; 2 not a rule of the home. */
    static synchronized JSONObject widgetExec(String key, int homeId, int ruleId) {
        if (widgetKey == null || !widgetKey.equals(key)) {
            return result(1);
        }
        JSONObject home = widgetHome(homeId);
        return result(home != null && ruleExec(handleOf(home), home.getIntValue("home_id"), ruleId) == 0 ? 0 : 2);
    }

    // ------------------------------------------------------------------ homes

    /** A command on a home of the user, by handle and id; null when they don't name one. */
    private static JSONObject myHome(int handle, int homeId) {
        JSONObject home = myHome(homeId);
        return home != null && handleOf(home) == handle ? home : null;
    }

    private static JSONObject myHome(int homeId) {
        JSONObject home = home(homeId);
        return home != null && myHomes().contains(home) ? home : null;
    }

    static synchronized int communityCreate(Object out, String name) {
        if (user == null) {
            return -1;
        }
        JSONObject home = newHome(account(user), name, false);
        try {
            out.getClass().getField("handle").setInt(out, handleOf(home));
            out.getClass().getField("id").setInt(out, home.getIntValue("home_id"));
        } catch (Exception e) {
            // the caller's object has no such fields: it learns the home from the event
        }
        post(EV_USER_CHANGED, 0, 0);
        return 0;
    }

    static synchronized int communityDel(int handle, int homeId) {
        JSONObject home = myHome(handle, homeId);
        if (home == null) {
            return -1;
        }
        if (home.getBooleanValue("is_def_home")) {
            post(EV_HOME_DEL_FAILED, handle, ERR_DEL_DEFAULT_HOME);
            return 0;
        }
        array(cloud, "homes").remove(home);
        post(EV_USER_CHANGED, 0, 0);
        return 0;
    }

    static synchronized int communityEdit(int handle, int homeId, String name) {
        JSONObject home = myHome(handle, homeId);
        if (home == null) {
            return -1;
        }
        home.put("home_name", name);
        post(EV_HOME_CHANGED, handle, 0);
        return 0;
    }

    static synchronized int communityDevs(int handle, int homeId, long[] sns, boolean add) {
        JSONObject home = myHome(handle, homeId);
        if (home == null || sns == null) {
            return -1;
        }
        JSONArray devs = array(home, "devs");
        for (long sn : sns) {
            devs.remove(sn);
            if (add) {
                devs.add(sn);
            }
        }
        post(add ? EV_HOME_DEVS_ADDED : EV_HOME_DEVS_REMOVED, handle, 0);
        return 0;
    }

    static synchronized int communityAutoLogin(int handle, long[] sns) {
        if (homeByHandle(handle) == null) {
            return -1;
        }
        post(EV_HOME_DEVS_AUTO_LOGIN, handle, 0);
        return 0;
    }

    static synchronized int communityConfigEvent(int handle, int homeId, int eventId) {
        JSONObject home = myHome(handle, homeId);
        if (home == null) {
            return -1;
        }
        array(home, "events").add(eventId);
        return 0;
    }

    /** Rules and templates are sent again with the home. */
    static synchronized int communityQuery(int handle, int homeId) {
        if (myHome(handle, homeId) == null) {
            return -1;
        }
        post(EV_HOME_CHANGED, handle, 0);
        return 0;
    }

    static synchronized int setActive(int homeId) {
        return myHome(homeId) == null ? -1 : 0;
    }

    // ------------------------------------------------------------------ rules

    static synchronized int ruleAdd(int handle, int homeId, int ruleId, String json, boolean enable) {
        JSONObject home = myHome(handle, homeId);
        if (home == null || JSON.parseObject(json) == null) {
            return -1;
        }
        JSONArray rules = array(home, "rules");
        JSONObject rule = ruleId == 0 ? null : find(rules, "rule_id", ruleId);
        if (rule == null) {
            rule = new JSONObject();
            rule.put("rule_id", ruleId != 0 ? ruleId : nextId("last_rule_id"));
            rules.add(rule);
        }
        rule.put("rule", json);
        rule.put("enable", enable);
        post(EV_HOME_CHANGED, handle, 0);
        return 0;
    }

    static synchronized int ruleDel(int handle, int homeId, int ruleId) {
        JSONObject home = myHome(handle, homeId);
        JSONObject rule = home == null ? null : find(array(home, "rules"), "rule_id", ruleId);
        if (rule == null) {
            return -1;
        }
        array(home, "rules").remove(rule);
        post(EV_HOME_CHANGED, handle, 0);
        return 0;
    }

    static synchronized int ruleEnable(int handle, int homeId, int ruleId, boolean enable) {
        JSONObject home = myHome(handle, homeId);
        JSONObject rule = home == null ? null : find(array(home, "rules"), "rule_id", ruleId);
        if (rule == null) {
            return -1;
        }
        rule.put("enable", enable);
        post(EV_HOME_CHANGED, handle, 0);
        return 0;
    }

    /** Runs the rule now: its state and run time change, and the run goes into the home's log. */
    static synchronized int ruleExec(int handle, int homeId, int ruleId) {
        JSONObject home = myHome(handle, homeId);
        JSONObject rule = home == null ? null : find(array(home, "rules"), "rule_id", ruleId);
        if (rule == null) {
            return -1;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        rule.put("state", 1);
        rule.put("last_exec_time", now);
        JSONObject item = new JSONObject();
        item.put("index", array(home, "log").size() + 1);
        item.put("time", now);
        item.put("rule_id", ruleId);
        item.put("rule_name", JSON.parseObject(rule.getString("rule")).getString("module_name"));
        array(home, "log").add(item);
        post(EV_RULE_EXECUTED, handle, 0);
        post(EV_HOME_CHANGED, handle, 0);
        post(EV_RULE_LOG_PUSH, handle, item.getIntValue("index"));
        return 0;
    }

    /** Fetches count log items down from index start (start 0: only the newest index). */
    static synchronized int ruleLogQuery(int homeId, int start, int count) {
        JSONObject home = myHome(homeId);
        if (home == null) {
            return -1;
        }
        lastLogQuery = new JSONArray();
        for (JSONObject item : CLib.list(home, "log")) {
            int index = item.getIntValue("index");
            if (start > 0 && index <= start && index > start - count) {
                lastLogQuery.add(item);
            }
        }
        post(EV_RULE_LOG, handleOf(home), homeId);
        return 0;
    }

    static synchronized LnkgRuleLog ruleLogGet(int homeId) {
        JSONObject home = myHome(homeId);
        LnkgRuleLog log = new LnkgRuleLog();
        log.latestIndex = home == null ? 0 : array(home, "log").size();
        log.plog = lastLogQuery.toJavaList(LnkgRuleLogItem.class).toArray(new LnkgRuleLogItem[0]);
        return log;
    }

    // ------------------------------------------------------------------ sharing

    static synchronized int shareRequest(int handle, int homeId) {
        JSONObject home = myHome(handle, homeId);
        if (home == null) {
            return -1;
        }
        if (home.getString("share") == null) {
            home.put("share", String.format("%06d", random.nextInt(1000000)));
        }
        post(EV_SHARE_CODE, handle, 0);
        return 0;
    }

    /** Joins the home whose share code and password these are. */
    static synchronized int shareRegister(String code, String pwd) {
        if (user == null) {
            return -1;
        }
        for (JSONObject home : CLib.list(cloud, "homes")) {
            if (code != null && code.equals(home.getString("share"))
                    && home.getString("passwd").equals(pwd == null ? "" : pwd)) {
                if (!myHomes().contains(home)) {
                    JSONObject member = new JSONObject();
                    member.put("user_id", userId());
                    member.put("level", 1);
                    member.put("desc", user);
                    array(home, "members").add(member);
                }
                post(EV_SHARE_JOINED, handleOf(home), 0);
                post(EV_USER_CHANGED, 0, 0);
                return 0;
            }
        }
        post(EV_SHARE_JOIN_FAILED, 0, ERR_NOT_EXIST);
        return 0;
    }

    static synchronized int shareDel(int handle, int homeId, int userId) {
        JSONObject home = myHome(handle, homeId);
        JSONObject member = home == null ? null : find(array(home, "members"), "user_id", userId);
        if (member == null) {
            return -1;
        }
        array(home, "members").remove(member);
        post(EV_MEMBER_REMOVED, handle, 0);
        return 0;
    }

    static synchronized int shareEdit(int handle, int homeId, int userId, byte level, String name) {
        JSONObject home = myHome(handle, homeId);
        JSONObject member = home == null ? null : find(array(home, "members"), "user_id", userId);
        if (member == null) {
            return -1;
        }
        member.put("level", level);
        member.put("desc", name);
        post(EV_MEMBER_EDITED, handle, 0);
        return 0;
    }

    // ------------------------------------------------------------------ labels, dictionary, shortcuts

    static synchronized int labelSet(int homeId, short labelId, String name, long[] members) {
        JSONObject home = myHome(homeId);
        if (home == null) {
            return -1;
        }
        JSONObject label = labelId == 0 ? null : find(array(home, "labels"), "id", labelId);
        if (label == null) {
            label = new JSONObject();
            label.put("id", labelId != 0 ? labelId : nextId("last_label_id"));
            array(home, "labels").add(label);
        }
        label.put("name", name);
        JSONArray sns = new JSONArray();
        for (long sn : members == null ? new long[0] : members) {
            sns.add(sn);
        }
        label.put("members", sns);
        post(EV_LABEL_SET, handleOf(home), 0);
        return 0;
    }

    static synchronized int labelDel(int homeId, short labelId) {
        JSONObject home = myHome(homeId);
        JSONObject label = home == null ? null : find(array(home, "labels"), "id", labelId);
        if (label == null) {
            return -1;
        }
        array(home, "labels").remove(label);
        post(EV_LABEL_DELETED, handleOf(home), 0);
        return 0;
    }

    /** The device is put in exactly the given labels. */
    static synchronized int bindDevToLabels(int homeId, long sn, short[] labelIds) {
        JSONObject home = myHome(homeId);
        if (home == null) {
            return -1;
        }
        for (JSONObject label : CLib.list(home, "labels")) {
            JSONArray members = array(label, "members");
            members.remove(sn);
            for (short id : labelIds == null ? new short[0] : labelIds) {
                if (label.getShortValue("id") == id) {
                    members.add(sn);
                }
            }
        }
        post(EV_LABELS_BOUND, handleOf(home), 0);
        return 0;
    }

    private static JSONObject dict(JSONObject home) {
        JSONObject dict = home.getJSONObject("dict");
        if (dict == null) {
            dict = new JSONObject(true);
            home.put("dict", dict);
        }
        return dict;
    }

    static synchronized int dictSet(int homeId, byte[] key, byte[] value) {
        JSONObject home = myHome(homeId);
        if (home == null || key == null || value == null) {
            return -1;
        }
        dict(home).put(new String(key, StandardCharsets.UTF_8), new String(value, StandardCharsets.UTF_8));
        post(EV_DICT, handleOf(home), 0);
        return 0;
    }

    /** The entry comes with the home's data, after the dictionary event. */
    static synchronized int dictQuery(int homeId, byte[] key) {
        JSONObject home = myHome(homeId);
        if (home == null || key == null) {
            return -1;
        }
        post(EV_DICT, handleOf(home), 0);
        return 0;
    }

    static synchronized int dictDel(int homeId, byte[] key) {
        JSONObject home = myHome(homeId);
        if (home == null || key == null || dict(home).remove(new String(key, StandardCharsets.UTF_8)) == null) {
            return -1;
        }
        post(EV_DICT_DELETED, handleOf(home), 0);
        return 0;
    }

    static synchronized int shortcutSet(int homeId, byte idx, boolean valid, String name, int ruleId, String reserve) {
        JSONObject home = myHome(homeId);
        if (home == null || idx < 0 || idx >= SHORTCUT_NUM) {
            return -1;
        }
        JSONArray shortcuts = array(home, "shortcuts");
        while (shortcuts.size() < SHORTCUT_NUM) {
            shortcuts.add(new JSONObject());
        }
        JSONObject s = shortcuts.getJSONObject(idx);
        s.put("valid", valid);
        s.put("name", name);
        s.put("rule_id", ruleId);
        s.put("reserve", reserve);
        post(EV_SHORTCUT_SET, handleOf(home), 0);
        return 0;
    }
}
