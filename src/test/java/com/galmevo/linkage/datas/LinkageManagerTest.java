/*
 * Drives LinkageManager the way the app does, under Robolectric. Each test restarts the
 * singletons, builds an EventPage activity that records every library event code it is handed,
 * logs in through LinkageTestSupport and then calls manager methods. Most calls return 0 at once
 * and report through events later, so a test calls settle() before it reads state or the recorded
 * codes. The tests cover accounts, homes and sharing, templates and rules, custom drafts, labels
 * and shortcuts, the name dictionary, and the event gate during downloads. They also test the
 * image cache against a small HTTP server on the loopback address.
 */
package com.galmevo.linkage.datas;

import static com.galmevo.linkage.datas.LinkageTestSupport.login;
import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.dict.CommonDict;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The linkage through LinkageManager, as the app joins it: library events pass its gate. */
@RunWith(RobolectricTestRunner.class)
public class LinkageManagerTest {
    /**
     * Serial numbers of devices the tests look up in the logged-in home. LinkageRulesTest imports
     * BOX, so a change here reaches both files.
     */
    static final long GATEWAY = 8201300001L, MOTION = 7101000011L, GAS = 7101000012L, BOX = 7101000014L,
            PLUG = 7101000022L, VALVE = 7101000015L, THERMOSTAT = 9201300002L, PANEL = 7101000016L;

    /** A page in front: it records the events that reach it. */
    public static class EventPage extends BaseActivity {
        /**
         * Kept in arrival order. Tests compare whole lists and clear it before a step to see only
         * that step's codes.
         */
        final List<Integer> events = new ArrayList<>();

        @Override
        protected void CallbackHandler(int event, int handle, int arg) {
            // Only the code is kept and handle and arg are dropped, so tests can assert which
            // events came and how often, but not for which object.
            events.add(event);
        }
    }

    /**
     * Static so the helpers below and LinkageRulesTest can reach the page and the manager. Both
     * are replaced in every freshStart.
     */
    static EventPage page;
    static LinkageManager lm;

    /** Each test is a fresh start of the app: the static singletons begin anew too. */
    @Before
    public void freshStart() throws Exception {
        // Reset first, so the page and manager built next do not see state left by an earlier
        // test.
        resetSingletons();
        // setup() takes the activity through create, start and resume, leaving it as the page in
        // front when events arrive.
        page = Robolectric.buildActivity(EventPage.class).setup().get();
        // Fetched after the reset, so it is the manager of this start.
        lm = LinkageManager.getInstance();
    }

    /** And leaves no logged-in linkage behind for the tests that follow. */
    @After
    public void resetSingletons() throws Exception {
        // Runs after every test as well, so a test that fails midway still leaves no logged-in
        // user behind.
        LinkageTestSupport.resetSingletons();
    }

    static LinkageCommunityExport home() {
        // The current home as an export, found by the id the manager holds as current, so it
        // follows setCurrentCommunity.
        return lm.findCommmunityById(lm.getCurrentCommunityId());
    }

    /** A rule from template 1 (motion turns the box on) for the home's sensor and box, stored. */
    static LnkgRuleExport addMotionRule() {
        // Template 1 gives one trigger slot and one action slot at index 0, and each gets one
        // serial number.
        LnkgRuleExport rule = lm.generateEmptyRule(1);
        rule.config.triggers.get(0).sn.add(MOTION);
        rule.config.executives.get(0).sn.add(BOX);
        // 0 only means the request was taken; the stored rule appears after settle().
        assertEquals(0, lm.communityRuleSet(rule));
        settle();
        // get(0) is the new rule only while the home had none. A second call returns the first
        // rule again, which is why the panel test reads both ids from getRules().
        return lm.getRules().get(0);
    }

    @Test
    public void accountIsCreatedAndLogsInOnlyWithItsPasswordAndLogsOut() {
        // The first create of a name is expected to bring code 2121. A second create of the same
        // name with another password brings 2120.
        assertEquals(0, lm.userCreate("ann", "pw"));
        settle();
        assertTrue(page.events.contains(2121));
        lm.userCreate("ann", "other");
        settle();
        assertTrue(page.events.contains(2120));

        // A wrong password brings 2122, sets the password-error flag and leaves no user name.
        lm.userLogin("ann", "wrong");
        settle();
        assertTrue(page.events.contains(2122));
        assertTrue(lm.isUserPwdErr());
        assertNull(lm.getUserName());
        // Cleared so the unknown-user login is seen to produce exactly one event, 2122, and
        // nothing else.
        page.events.clear();
        lm.userLogin("nobody", "pw");
        settle();
        assertEquals(List.of(2122), page.events);

        // The right password sets the name and marks the user info ready. It also stores the user,
        // a non-empty widget key and a widget domain starting with "localhost:" in Config.
        lm.userLogin("ann", "pw");
        settle();
        assertEquals("ann", lm.getUserName());
        assertFalse(lm.isUserLoginFailed());
        assertTrue(lm.isUserInfoReady("ann"));
        assertTrue(page.events.containsAll(List.of(2123, 2101)));
        assertEquals("ann", Config.getInstance().getLinakgeUser());
        assertFalse(Config.getInstance().getWidgetKey().isEmpty());
        assertTrue(Config.getInstance().getWdigetDoname().startsWith("localhost:"));

        // Logging out clears the name and leaves no homes.
        assertEquals(0, lm.userLogout("ann"));
        settle();
        assertNull(lm.getUserName());
        assertEquals(0, lm.getCommunityNum());
    }

    @Test
    public void homesAreMadeRenamedSwitchedAndDeletedButNotTheDefaultOne() {
        // Login gives exactly one home, the default, named "My home" with the gateway as master
        // device, and its id is saved in Config as current.
        login("ann");
        assertEquals(1, lm.getCommunityNum());
        int defId = lm.getCurrentCommunityId();
        LinkageCommunityExport def = home();
        assertEquals("My home", def.name);
        assertNotNull(def.findMasterDev(GATEWAY));
        assertEquals(defId, Config.getInstance().getCurLinkageCommunityId());

        assertEquals(0, lm.communityCreate("Cabin"));
        settle();
        assertEquals(2, lm.getCommunityNum());
        // The new home is the last one, and switching to it updates Config too.
        int cabin = lm.getLastCommunityId();
        assertEquals(0, lm.setCurrentCommunity(cabin));
        assertEquals(cabin, Config.getInstance().getCurLinkageCommunityId());
        // home() is now the cabin, so its handle renames the cabin and not the default.
        assertEquals(0, lm.communityNameEdit(home().handle, "Lodge"));
        settle();
        assertEquals("Lodge", lm.findCommmunityById(cabin).name);

        // Deleting the current home moves the current id back to the default home.
        assertEquals(0, lm.communityDel(cabin));
        settle();
        assertEquals(1, lm.getCommunityNum());
        assertEquals(defId, lm.getCurrentCommunityId());

        // Cleared so the refusal code 2110 is seen for this step; the default home must survive
        // its own delete.
        page.events.clear();
        lm.communityDel(defId);
        settle();
        assertTrue(page.events.contains(2110));
        assertEquals(1, lm.getCommunityNum());
    }

    @Test
    public void aHomeIsSharedByItsCodeAndItsMembersAreNotItsSuperUser() {
        login("ann");
        int annHome = lm.getCurrentCommunityId();
        // Ann is the super user of the home she owns.
        assertTrue(LinkageCommunityUtils.isSuperInCurCommunity());
        // The share request must settle before getShareCode returns the six-character code.
        assertEquals(0, lm.communityShareRequest(home().handle));
        settle();
        String code = lm.getShareCode(home().handle);
        assertEquals(6, code.length());

        // Ann logs out and Bob logs in on the same app, while the code stays in a local variable
        // across the switch.
        lm.userLogout("ann");
        settle();
        login("bob");
        // Bob joins with his own current home's handle and Ann's code, and then holds both his
        // home and hers.
        assertEquals(0, lm.communityShareJoin(home().handle, code, ""));
        settle();
        assertEquals(2, lm.getCommunityNum());
        // Switching to Ann's home shows both members, and Bob is not its super user.
        assertEquals(0, lm.setCurrentCommunity(annHome));
        assertEquals(2, home().members.size());
        assertFalse(LinkageCommunityUtils.isSuperInCurCommunity());
    }

    @Test
    public void moduleTemplatesComeFromTheManifestAndModuleFiles() {
        login("ann");
        // After login the manifest and module files are loaded, so readiness is READY_OK and three
        // templates are listed.
        assertEquals(LinkageManager.READY_OK, lm.isLinkageReady());
        assertTrue(lm.isModuleEditable());
        assertEquals(3, lm.getModuels().size());

        // Module 1 is the template addMotionRule uses. Its trigger 0 is the motion sensor and
        // trigger 1 the link_server, and the prime trigger index 0 points at the sensor.
        LnkgModuleExport module = lm.getModule(1);
        assertEquals("Motion turns the box on", module.module_name);
        assertEquals(LnkgModuleExport.ABILITY.ALL, module.getAbility());
        assertEquals("motion sensor", module.triggers.get(0).device);
        // deviceTypes maps a key to a list of types, and the test expects key 30 to hold [101].
        assertEquals(List.of(101), module.triggers.get(0).deviceTypes.get(30));
        assertEquals("link_server", module.triggers.get(1).device);
        assertEquals(0, module.primeTriggerIndex());
        assertEquals("smart box", module.executives.get(0).device);
        assertEquals("onoff", module.executives.get(0).fixed_config.get(0).config_name);
        assertEquals(0, lm.getModule(3).primeTriggerIndex());
    }

    @Test
    public void ruleFromATemplateIsStoredAndListedAndEditedBack() {
        login("ann");
        LnkgRuleExport rule = addMotionRule();
        // A stored rule gets a positive id and starts enabled.
        assertTrue(rule.ruleId > 0);
        assertTrue(rule.enable);
        assertEquals("Motion turns the box on", rule.config.module_name);
        assertEquals(List.of(MOTION), rule.config.triggers.get(0).sn);
        assertEquals(List.of(BOX), rule.config.executives.get(0).sn);

        // The edited rule keeps its id, so setting it back replaces the rule: the list still holds
        // one, now with the new name and value 2.
        LnkgRuleExport copy = lm.getRuleCopy(rule.ruleId);
        copy.config.module_name = "Night light";
        copy.config.executives.get(0).for_user_config.get(0).setValue.set(0, 2);
        assertEquals(0, lm.communityRuleSet(copy));
        settle();
        assertEquals(1, lm.getRules().size());
        assertEquals("Night light", lm.getRules().get(0).config.module_name);
        assertEquals(Integer.valueOf(2), lm.getRules().get(0).config.executives.get(0).for_user_config.get(0).setValue.get(0));
    }

    @Test
    public void ruleIsEnabledExecutedIntoTheLogAndDeleted() {
        login("ann");
        int id = addMotionRule().ruleId;
        // The rule is disabled first, to show that running it by hand still works while it is off.
        assertEquals(0, lm.communityRuleEnable(id, false));
        settle();
        assertFalse(lm.getRules().get(0).enable);

        page.events.clear();
        // A hand run is expected to bring codes 2115 and 2173, set last_exec_time and add one
        // unread log entry.
        assertEquals(0, lm.communityRuleExec(id));
        settle();
        assertTrue(page.events.containsAll(List.of(2115, 2173)));
        assertTrue(lm.getRules().get(0).last_exec_time > 0);
        assertEquals(1, lm.getUnreadRuleLogCount());
        // The log is not local until queryRuleLog has settled. Once the log is complete, a second
        // query returns 1 instead of 0.
        assertFalse(lm.isLatestRuleLogDownloaded());
        assertEquals(0, lm.queryRuleLog());
        settle();
        List<LnkgRuleLogItem> log = lm.getRuleLog();
        assertEquals(1, log.size());
        assertEquals(id, log.get(0).rule_id);
        assertTrue(lm.isLogComplete());
        assertEquals(1, lm.queryRuleLog());
        // Marking read zeroes the unread count. saveRuleLog writes the entries to the local
        // history kept per home id, which is read back here.
        lm.setRuleLogRead();
        assertEquals(0, lm.getUnreadRuleLogCount());
        lm.saveRuleLog();
        assertEquals(1, new CommLocHisHelper<>(CLibApplication.getAppContext(), lm.getCurrentCommunityId(),
                LnkgRuleLogItem.class).getHistories().size());

        // Deleting leaves the home with no rules.
        assertEquals(0, lm.communityRuleDel(id));
        settle();
        assertTrue(lm.getRules().isEmpty());
    }

    @Test
    public void customRuleIsDraftedFromTheCustomManifestAndStored() {
        login("ann");
        // A draft is known only by the uid returned here, and every config call below names it or
        // a step uid.
        Long ruleUid = lm.newCustomRule();
        // A new draft already carries the global "period" config.
        assertEquals("period", lm.peekCustomRule(ruleUid).global_config.get(0).config_name.config_name);

        // The two flags pick the kind of step: (false, true) becomes the trigger, (true, false)
        // the delay and (false, false) an action, as the stored rule read back below shows.
        Long trigger = lm.newCustomConfig(false, true);
        assertTrue(lm.configCustomDeviceType(trigger, device(lm.getCustomExecuteDevices(), "smart_box")));
        // The sn pairs the gateway as master with the box as slave, yet the stored trigger lists
        // only the slave, [BOX].
        assertTrue(lm.configCustomDeviceSn(trigger, new LnkgCustomDevSn(GATEWAY, BOX)));
        // A step joins the draft only through finishCustomConfig, which must return true each
        // time.
        assertTrue(lm.finishCustomConfig(ruleUid, trigger));
        Long delay = lm.newCustomConfig(true, false);
        assertTrue(lm.configCustomDelay(delay, 30));
        assertTrue(lm.finishCustomConfig(ruleUid, delay));
        Long then = lm.newCustomConfig(false, false);
        assertTrue(lm.configCustomDeviceType(then, device(lm.getCustomExecuteDevices(), "gateway")));
        assertTrue(lm.configCustomDeviceSn(then, new LnkgCustomDevSn(GATEWAY)));
        assertTrue(lm.finishCustomConfig(ruleUid, then));
        assertTrue(lm.configCustomRuleName(ruleUid, "Siren with the box"));
        assertTrue(lm.configCustomRuleTriggerRelation(ruleUid, "or"));

        // Finishing hands the draft out and drops it, so peekCustomRule returns null afterwards.
        LnkgCustomRuleExport draft = lm.finishCustomRule(ruleUid);
        assertNull(lm.peekCustomRule(ruleUid));
        assertEquals(0, lm.communityRuleSet(draft));
        settle();

        // Custom rules are listed apart from template rules, so getRules() stays empty.
        LnkgCustomRuleExport stored = lm.getCustomRules().get(0);
        assertEquals("Siren with the box", stored.module_name);
        assertEquals(LnkgModuleExport.ABILITY.ALL, stored.getAbility());
        assertEquals("or", stored.if_condition.getTriggerRelation());
        assertEquals(List.of(BOX), stored.if_condition.triggers.get(0).getSelectDevSn());
        assertTrue(stored.if_condition.triggers.get(0).getConfigTrigger());
        assertEquals(Integer.valueOf(30), stored.then_condition.get(0).delay);
        assertEquals("gateway", stored.then_condition.get(1).getConfigDevice().device);
        assertTrue(lm.getRules().isEmpty());

        // Editing a stored rule opens a new draft, equal to it, under a new uid.
        Long edit = lm.editCustomRule(stored.ruleId);
        assertEquals(stored, lm.peekCustomRule(edit));
    }

    /**
     * Finds a manifest device by name with a linear scan. A missing name fails the test with the
     * count of devices searched.
     */
    static LnkgCustomManifestDeviceExport device(List<LnkgCustomManifestDeviceExport> devices, String name) {
        for (LnkgCustomManifestDeviceExport d : devices) {
            if (d.device.equals(name)) {
                return d;
            }
        }
        throw new AssertionError(name + " not in " + devices.size() + " devices");
    }

    @Test
    public void labelsAndShortcutsAreKeptInTheHome() {
        login("ann");
        // Id 0 marks a new label, and the stored one gets a positive id.
        LnkgLabelExport label = new LnkgLabelExport(0, "Kitchen");
        label.addDev(GAS);
        assertEquals(0, lm.setLabelOfCurCommunity(label));
        settle();
        LnkgLabelExport kept = lm.getCurCommunityLabelsNoDef().get(0);
        assertEquals("Kitchen", kept.name);
        assertTrue(kept.id > 0);
        assertTrue(lm.isHaveLabel(GAS));
        // Binding keeps the devices in order: GAS first, then MOTION.
        assertEquals(0, lm.bindDevToLabels(MOTION, new short[] {kept.id}));
        settle();
        assertEquals(List.of(GAS, MOTION), lm.getCurCommunityLabelsNoDef().get(0).devMembers);
        // The full list holds the default labels as well as Kitchen, while
        // getCurCommunityLabelsNoDef leaves the defaults out. The defaults start with "Heating",
        // holding the valve and thermostat, and the fourth holds the plug.
        assertEquals(5, lm.getCurCommunityLabels().size());
        ArrayList<LnkgLabelExport> defaults = lm.getDefLabels();
        assertEquals("Heating", defaults.get(0).name);
        assertEquals(List.of(VALVE, THERMOSTAT), defaults.get(0).devMembers);
        assertTrue(defaults.get(3).devMembers.contains(PLUG));
        // After deletion no label of the user's own remains.
        assertEquals(0, lm.delLableOfCurCommunity(kept.id));
        settle();
        assertTrue(lm.getCurCommunityLabelsNoDef().isEmpty());

        // a rule run only by hand: actions, no trigger
        assertEquals(0, CLib.ClLkCommunityRuleAdd(home().handle, home().id, 0,
                "{\"module_id\":5,\"module_name\":\"Box\",\"then\":[{\"device\":\"smart box\",\"then_sn\":[" + BOX + "]}]}", true));
        settle();
        // The rule was added straight through CLib, so its id is read from the home after
        // settling.
        int rid = lm.findCommunityById(lm.getCurrentCommunityId()).rules.get(0).ruleId;
        // Shortcut slot 0 is bound to that rule. Its devices come from the rule's then_sn, giving
        // [BOX], and slot 1 stays unbound.
        assertEquals(0, lm.setShortcutOfCurCommunity(0, "Box", rid, ""));
        settle();
        LnkgShortcutExport shortcut = home().shortcuts.get(0);
        assertTrue(shortcut.isBound);
        assertEquals(rid, shortcut.bindRuleId);
        assertEquals(List.of(BOX), lm.getShortcutDevSnOfCurCommunity(0));
        assertFalse(home().shortcuts.get(1).isBound);
    }

    @Test
    public void namesGoToTheHomesDictionaryAndComeBackFromIt() {
        login("ann");
        // A name set through CommonDict ends up in the home's dictionary under the key formed as
        // the serial number plus "_key_name".
        assertEquals(0, CommonDict.setName(MOTION, "Hall"));
        settle();
        // idleFor runs main-looper tasks due within the next second, so delayed work runs between
        // the two settles before the name is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals("Hall", CommonDict.getName(MOTION));
        ArrayList<LnkgDicExport> dict = lm.getDictOfCommunity(lm.getCurrentCommunityId());
        assertEquals(MOTION + "_key_name", new String(dict.get(0).key));

        // a name set on another phone reaches this one with the home's dictionary
        String value = "{\"mNames\":[{\"id\":0,\"name\":\"Stove\"}],\"mValidNumber\":1}";
        // Writing an entry in the same key form into the home's dictionary makes CommonDict return
        // the name from its mNames list.
        assertEquals(0, lm.setDictOfCommunity(lm.getCurrentCommunityId(), (GAS + "_key_name").getBytes(), value.getBytes()));
        settle();
        assertEquals("Stove", CommonDict.getName(GAS));
    }

    @Test
    public void eventsWaitAtTheGateWhileDownloadsRunAndComeOnceAfter() {
        login("ann");
        // The home's handle and the gateway's handle are the objects the two pumped events name.
        int handle = home().handle;
        int gateway = home().findMasterDev(GATEWAY).handle;
        page.events.clear();
        // One running download closes the gate. The home event 2102 is held, while UE_INFO_MODIFY
        // goes straight to the page.
        lm.addDownTask(1);
        CLib.pumpEvent(2102, handle, 0);
        CLib.pumpEvent(CLib.UE_INFO_MODIFY, gateway, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CLib.UE_INFO_MODIFY), page.events);
        // Finishing the download opens the gate, and the held 2102 arrives exactly once.
        lm.finishDownTask();
        settle();
        assertEquals(1, Collections.frequency(page.events, 2102));
    }

    @Test
    public void aRuleTakenOffThePanelsKeysChangesTheKeyThatRanItAlone() {
        login("ann");
        addMotionRule();
        addMotionRule();
        // Rule ids are taken in list order: key 1 runs only kept and key 2 only gone.
        int kept = lm.getRules().get(0).ruleId, gone = lm.getRules().get(1).ruleId;
        assertEquals(0, lm.hmScenePanelKeyBind(GATEWAY, PANEL, 1, new int[] {kept}));
        assertEquals(0, lm.hmScenePanelKeyBind(GATEWAY, PANEL, 2, new int[] {gone}));
        settle();
        // Removing gone from the panel leaves key 1 as it was and leaves key 2 with no rule list
        // at all: null rather than empty.
        lm.findCommunityById(lm.getCurrentCommunityId()).delScenePanelRefRule(gone);
        settle();
        assertEquals(List.of(kept), lm.getHmScenePanelKeyRules(GATEWAY, PANEL, 1));
        assertNull(lm.getHmScenePanelKeyRules(GATEWAY, PANEL, 2));
    }

    @Test
    public void linkageDataWithoutHomesKeepsTheUserAndDropsTheHomes() {
        login("ann");
        // Built from the library's data for the logged-in user, which holds one home.
        LinkageInfo data = new LinkageInfo(CLib.ClLkGetLinkageInfo());
        assertEquals(1, data.communities.size());
        CLibLinkageInfo homeless = CLib.ClLkGetLinkageInfo();
        // With communities nulled, clibDataTrans keeps the user id and empties the home list
        // without throwing.
        homeless.communities = null;
        data.clibDataTrans(homeless);
        assertEquals(List.of(homeless.user_id[0]), data.myUserId);
        assertTrue(data.communities.isEmpty());
    }

    /** What the test's file server answers: "none" (the connection drops), "half" a file, or "all" of it. */
    static volatile String answer;

    @Test
    public void anImageWhoseDownloadBrokeOffIsFetchedAgainAndNotKeptHalfWritten() throws Exception {
        // Port 0 picks a free port, and binding to loopback keeps the server on this machine.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread files = new Thread(() -> {
                while (true) {
                    // One connection per request. The request headers are read up to the blank
                    // line and ignored.
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!in.readLine().isEmpty()) {
                        }
                        OutputStream out = s.getOutputStream();
                        // "none" closes the connection without a byte. "half" announces a chunk of
                        // 0x800, that is 2048 bytes, but sends 1024 before closing.
                        if (!answer.equals("none")) {
                            // a chunk of 2048 bytes: all of it and the end, or the line drops halfway
                            out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n800\r\n".getBytes());
                            out.write(new byte[answer.equals("all") ? 2048 : 1024]);
                            if (answer.equals("all")) {
                                out.write("\r\n0\r\n\r\n".getBytes());
                            }
                        }
                    } catch (IOException e) {
                        // accept() throws once the server socket closes at the end of the try
                        // block, and that ends the thread.
                        return;
                    }
                }
            });
            // Daemon, so the thread cannot keep the JVM running.
            files.setDaemon(true);
            files.start();
            // The nanoTime in the name gives each run a URL that no earlier run has cached.
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/linkage/icon" + System.nanoTime() + ".png";
            List<String> told = new ArrayList<>();
            // update accepts anything, and updateImage records each path the cache reports as
            // ready.
            LinkageCache.CacheRegister register = new LinkageCache.CacheRegister() {
                public boolean update(String url, String json, int timestamp) {
                    return true;
                }

                public void updateImage(String url, String path) {
                    told.add(path);
                }
            };
            LinkageCache cache = LinkageCache.getInstance(CLibApplication.getAppContext());
            // Each round starts one download. Until a whole file has arrived, getCache returns ""
            // and the next call tries again, so the two failed rounds must neither report a path
            // nor leave a file.
            for (String next : new String[] {"none", "half", "all"}) {
                answer = next;
                assertEquals("", cache.getCache(url, LinkageCache.TYPE.TYPE_IMG, register, 0));
                settle();
            }
            // After the full answer the cache returns the path. It is reported once, and the file
            // holds all 2048 bytes.
            String path = cache.getCache(url, LinkageCache.TYPE.TYPE_IMG, register, 0);
            assertEquals(List.of(path), told);
            assertEquals(2048, new File(path).length());
        }
    }
}
