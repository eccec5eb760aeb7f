/*
 * Checks which rule class LnkgRuleBase builds from a rule's JSON and that the rule writes that
 * JSON back. It also covers how manifests and modules treat keys they do not know, how the event
 * gate holds and releases events, and how required app versions are compared. Each test starts
 * through LinkageManagerTest's freshStart for the page and manager, with the default time zone set
 * to Tokyo so timer values convert the same on any machine. After each test the zone is restored
 * and the singletons are reset.
 */
package com.galmevo.linkage.datas;

import static com.galmevo.linkage.datas.LinkageManagerTest.BOX;
import static com.galmevo.linkage.datas.LinkageManagerTest.home;
import static com.galmevo.linkage.datas.LinkageTestSupport.login;
import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibService;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The rules the linkage rests on: manifest checks, rule JSON, the event gate. */
@RunWith(RobolectricTestRunner.class)
public class LinkageRulesTest {
    /**
     * JUnit builds a new instance per test, so this holds the zone from before freshStart changed
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshStart() throws Exception {
        // Sets LinkageManagerTest's static page and manager, which the gate test reads.
        new LinkageManagerTest().freshStart();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restoreZone() throws Exception {
        TimeZone.setDefault(zone);
        LinkageTestSupport.resetSingletons();
    }

    /**
     * Wraps the JSON as rule 7 and lets generateLnkgRule pick the rule class. JSON it cannot place
     * gives null.
     */
    static LnkgRuleBase read(String json) throws Exception {
        CLibLinkageRule r = new CLibLinkageRule();
        r.rule_id = 7;
        r.rule = json;
        return LnkgRuleBase.generateLnkgRule(r);
    }

    /**
     * Compares parsed objects, so key order and spacing do not count.
     */
    static void assertSameJson(String expected, String actual) {
        assertEquals(JSON.parseObject(expected), JSON.parseObject(actual));
    }

    /**
     * Read from stubs/linkage, relative to the working directory.
     */
    static String stub(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/linkage", file)), "UTF-8");
    }

    @Test
    public void eachKindOfRuleIsToldApartAndWrittenBackUnchanged() throws Exception {
        login("ann");
        // Saturday and Sunday 23:30 UTC: Sunday and Monday 8:30 in Tokyo
        String module = "{\"module_id\":3,\"module_name\":\"Box on a timer\",\"desc\":\"At $time$\",\"desc_delimiter\":\"$\","
                + "\"if\":[{\"device\":\"link_server\",\"if_result\":[{\"config_name\":\"timer\",\"set_value\":[1410,65]}],\"if_sn\":[]}],"
                + "\"then\":[{\"device\":\"smart box\",\"then_result\":[{\"config_name\":\"onoff\",\"set_value\":0}],\"then_sn\":[" + BOX + "]}]}";
        LnkgRuleExport export = new LnkgRuleExport((LnkgRule) read(module));
        // In Tokyo time, 1410 minutes plus nine hours is 1950, past midnight, so the time becomes
        // 510. The day bits 64 and 1 each move one day on, the top one wrapping to bit 0, giving 1
        // and 2, so 3.
        assertEquals(List.of(510, 3), export.config.triggers.get(0).for_user_config.get(0).setValue);
        // Written twice and the second result must match too, so writing converts back to the
        // stored values without altering the export.
        assertSameJson(module, export.ruleJsonString(lm().getManifest()));
        assertSameJson(module, export.ruleJsonString(lm().getManifest()));

        String exec = "{\"module_id\":0,\"if\":[{\"device\":\"linkage panel\",\"if_result\":[{\"config_name\":\"key_pad\",\"set_value\":2}],"
                + "\"if_sn\":[7101000013]}],\"then\":[{\"exec_rules\":[4,5]}]}";
        LnkgRuleBase panel = read(exec);
        // module_id 0 with an exec_rules action becomes LnkgRuleExec, which writes back without a
        // manifest.
        assertTrue(panel instanceof LnkgRuleExec);
        assertSameJson(exec, panel.ruleJsonString(null));

        String shortcut = "{\"module_id\":5,\"module_name\":\"Box\",\"then\":[{\"then_sn\":[12,{\"slave_sn\":[" + BOX + "]}]}]}";
        // A then_sn mixing a plain sn with an object of slave_sn makes a shortcut rule.
        // includeDevSns flattens both into [12, BOX], and the written string must match exactly,
        // key order included.
        LnkgShortcutRuleExport hand = (LnkgShortcutRuleExport) read(shortcut);
        assertEquals(List.of(12L, BOX), hand.includeDevSns);
        assertEquals(shortcut, hand.ruleJsonString(null));

        String custom = "{\"module_id\":1879048192,\"module_name\":\"Gas siren\",\"rule_version\":2,"
                + "\"global_config\":[{\"config_name\":\"period\",\"set_value\":[0,1439,127]}],"
                + "\"if_condition\":{\"trigger_relation\":\"and\",\"triggers\":[{\"device\":\"gas_detector\","
                + "\"sn\":[{\"master_sn\":8201300001,\"slave_sn\":[7101000012]}],\"configs\":[{\"config_name\":\"gas_alarm\",\"set_value\":1}]}]},"
                + "\"then_condition\":[{\"delay\":5},{\"device\":\"gateway\",\"sn\":[8201300001],\"configs\":[{\"config_name\":\"alarm\",\"set_value\":1}]}]}";
        LnkgCustomRuleExport customExport = new LnkgCustomRuleExport((LnkgCustomRule) read(custom), lm().getCustomManifest());
        // Checked against the custom manifest, the custom rule is fully usable and writes back the
        // same JSON.
        assertEquals(LnkgModuleExport.ABILITY.ALL, customExport.getAbility());
        assertSameJson(custom, customExport.ruleJsonString(null));
        // One unknown key in a then step makes a stored custom rule deletable only, pending an
        // update.
        LnkgRuleBase newer = read(custom.replace("\"delay\":5", "\"delay\":5,\"fade\":1"));
        assertEquals(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE, ((LnkgCustomRule) newer).getEditable());

        // JSON like this gives null rather than a rule of any kind.
        assertNull(read("{\"name\":\"x\"}"));
    }

    static LinkageManager lm() {
        return LinkageManager.getInstance();
    }

    @Test
    public void aCloudRuleTheAppCannotReadIsDeletedAndTheOthersStay() {
        login("ann");
        int handle = home().handle, id = home().id;
        // The rule the app cannot read is deleted once the home's rules arrive, and the library
        // keeps only the one with then_sn.
        CLib.ClLkCommunityRuleAdd(handle, id, 0, "{\"name\":\"x\"}", true);
        CLib.ClLkCommunityRuleAdd(handle, id, 0, "{\"module_id\":5,\"then\":[{\"then_sn\":[" + BOX + "]}]}", true);
        settle();
        CLibLinkageRule[] left = CLibService.getInstance().getClibLinkageCommunity(handle).rule_array;
        assertEquals(1, left.length);
        assertTrue(left[0].rule.contains("then_sn"));
    }

    @Test
    public void manifestsRefuseUnknownKeysAndDropUnknownItems() throws Exception {
        JSONObject m = JSON.parseObject("{\"file_version\":\"1\",\"dev_ctrl_list\":[{\"device\":\"a\",\"support_config\":"
                + "[{\"config_name\":\"x\",\"colour\":1},{\"config_name\":\"y\"}]},{\"device\":\"b\",\"size\":2}]}");
        // Version "1" passes checkJson although items carry unknown keys. Converting then drops
        // device b and config x, which hold them, leaving one device with config y.
        assertTrue(LnkgManifest.checkJson(m));
        LnkgManifest manifest = JSON.toJavaObject(m, LnkgManifest.class);
        assertEquals(1, manifest.dev_ctrl_list.size());
        assertEquals("y", manifest.dev_ctrl_list.get(0).support_config.get(0).config_name);
        // An unknown top-level key fails the check.
        assertFalse(LnkgManifest.checkJson(JSON.parseObject("{\"file_version\":\"2\",\"future\":1}")));

        String custom = "{\"glow\":1,\"dev_ctrl_list\":[{\"device\":\"a\",\"glow\":2,\"support_config\":[{\"config_name\":\"x\",\"glow\":3}]}]}";
        // The custom manifest refuses an unknown key at any level unless it is named in
        // compatibility_keys. Once accepted, the config entry carrying it is kept.
        assertFalse(LnkgCustomManifest.checkJson(JSON.parseObject(custom)));
        JSONObject compatible = JSON.parseObject(custom.replace("{\"glow\":1", "{\"compatibility_keys\":[\"glow\"],\"glow\":1"));
        assertTrue(LnkgCustomManifest.checkJson(compatible));
        assertEquals(1, compatible.getJSONArray("dev_ctrl_list").getJSONObject(0).getJSONArray("support_config").size());

        LnkgManifest stubManifest = JSON.toJavaObject(JSON.parseObject(stub("manifest.json")), LnkgManifest.class);
        JSONObject moduleJson = JSON.parseObject(stub("module_gas_siren.json"));
        assertTrue(LnkgModule.checkJson(moduleJson));
        LnkgModule module = JSON.toJavaObject(moduleJson, LnkgModule.class);
        // setDefValues fills the module's values from the manifest, giving the action the set
        // value [1].
        stubManifest.setDefValues(module);
        LnkgModuleExport export = new LnkgModuleExport(module, stubManifest);
        assertEquals(LnkgModuleExport.ABILITY.ALL, export.getAbility());
        assertEquals(List.of(1), export.executives.get(0).for_user_config.get(0).setValue);
        // A device the manifest does not describe makes the module delete-only, pending an update.
        // After that, an unknown top-level key makes checkJson fail.
        moduleJson.getJSONArray("then").getJSONObject(0).put("device", "doorbell");
        assertEquals(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE,
                new LnkgModuleExport(JSON.toJavaObject(moduleJson, LnkgModule.class), stubManifest).getAbility());
        moduleJson.put("chime", 1);
        assertFalse(LnkgModule.checkJson(moduleJson));
    }

    @Test
    public void theGateHoldsTheManifestEventAndSendsHeldEventsOnceWithoutHoldingThemAgain() {
        LinkageManager lm = lm();
        List<Integer> events = LinkageManagerTest.page.events;
        // Event 2152 is held and the callback returns false. A second 2152 is not queued again.
        assertFalse(lm.clibEventCallback(2152, 0, 0));
        assertFalse(lm.clibEventCallback(2152, 0, 0));
        assertEquals(1, lm.clibEventQueue.size());
        // UE_INFO_MODIFY passes at once.
        assertTrue(lm.clibEventCallback(CLib.UE_INFO_MODIFY, 0x02000001, 0));
        // Starting and finishing a download releases the queue: 2152 reaches the page once and the
        // queue is left empty.
        lm.addDownTask(1);
        lm.finishDownTask();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2152), events);
        assertTrue(lm.clibEventQueue.isEmpty());

        // A 2151 carrying LA_APP_VER_IS_TOO_SMALL is held and marks the app version as low. Within
        // eleven seconds of looper time it reaches the page exactly once.
        assertFalse(lm.clibEventCallback(2151, 0, LinkageManager.LA_APP_VER_IS_TOO_SMALL));
        assertTrue(lm.isAppVersionLow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, Collections.frequency(events, 2151));
    }

    @Test
    public void aManifestOrModuleAskingForANewerAppIsNotSupported() throws Exception {
        login("ann");
        // the app is 4.3
        LinkageInfo info = new LinkageInfo(null);
        String manifest = stub("manifest.json");
        assertTrue(info.parseManifest(manifest, false).isAppSupport());
        // Versions are not compared as decimals: 4.10 counts as newer than 4.3, its second part 10
        // being above 3, so it is refused like 10.0.
        assertFalse(info.parseManifest(manifest.replace("\"4.0\"", "\"10.0\""), false).isAppSupport());
        assertFalse(info.parseManifest(manifest.replace("\"4.0\"", "\"4.10\""), false).isAppSupport());

        LinkageCommunity home = lm().findCommunityById(lm().getCurrentCommunityId());
        for (String min : new String[] {"4.3", "10.0", "4.10"}) {
            // Each module copy is stored in the home under its own key with the required version,
            // and only the one asking for 4.3 is supported.
            home.update("m" + min, stub("module_gas_siren.json").replace("\"4.0\"", "\"" + min + "\""), 1);
            assertEquals(min.equals("4.3"), lm().getModule("m" + min + 1).isSupport());
        }
        settle();
    }
}
