/*
 * Holds the app-side state of one linkage home copied from a CLibLinkageCommunity snapshot, and
 * rebuilds its lists of labels, shortcuts, dictionary entries, members, modules and rules on each
 * call to clibDataTrans. That method runs from the constructor and again for each refresh. When
 * the home is online and its rule or template timestamp has grown since the previous snapshot, it
 * asks CLib to query rules or modules. Modules come from LinkageManager's module map, keyed by URL
 * plus template time, or else from LinkageCache, with this object registered as the CacheRegister
 * whose update method fills the matching module slot. Rules the local code cannot build are
 * deleted through CLib, and exec rules whose referenced rules are all missing are deleted through
 * LinkageManager.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgDict;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;

import java.util.ArrayList;

public class LinkageCommunity implements LinkageCache.CacheRegister {
    //clib共享
    int handle;
    /**
     * Together with handle, the home id is passed back to CLib whenever rules or modules are
     * queried or deleted.
     */
    int id;
    public boolean is_def_home;//是否是默认家庭
    /**
     * Both timestamps are compared with their previous-snapshot values in clibDataTrans, and only
     * an increase triggers a query. lastModuleTime is also appended to each module URL to form its
     * map key, and it is passed to the cache as the version.
     */
    int lastRuleTime, lastModuleTime;//规则解析器配置时间戳, 最后模板刷新时间
    boolean online;
    String name;//联动家庭名
    public DevInfo[] dev;
    String share;//共享码
    String passwd;
    String[] url_array;
    /**
     * These are the raw CLib rules of the latest snapshot. The export generators parse their JSON
     * afresh on every call instead of using the rules list.
     */
    CLibLinkageRule[] rule_array;

    //以下为base使用属性
    private ArrayList<String> moduleUrls = new ArrayList<>();
    /**
     * This list runs parallel to moduleUrls: slot i belongs to url_array[i] and stays null when no
     * module was found or parsed, so readers must skip null entries.
     */
    ArrayList<LnkgModule> modules = new ArrayList<LnkgModule>();
    /**
     * Holds only the rules that LnkgRuleBase.generateLnkgRule could build, rebuilt in full on
     * every clibDataTrans.
     */
    ArrayList<LnkgRuleBase> rules = new ArrayList<LnkgRuleBase>();
    ArrayList<LinkageCommunityMember> members = new ArrayList<LinkageCommunityMember>();
    ArrayList<LnkgLabel> labels = new ArrayList<LnkgLabel>();
    ArrayList<LnkgShortcut> shortcuts = new ArrayList<LnkgShortcut>();
    //dictionary
    ArrayList<LnkgDict> dict = new ArrayList<LnkgDict>();

    /**
     * The constructor does the first full transfer. Since the timestamps start at 0 and online
     * starts false, an online home with rule time 5 and template time 3 triggers both queryRule
     * and queryModule here.
     */
    public LinkageCommunity(CLibLinkageCommunity home) {
        Log.CLib.d("xxxddd craete home");
        clibDataTrans(home);
    }

    /**
     * An exec rule with a non-empty reference list is deleted by id when none of its referenced
     * ids resolves through findRule, and one surviving reference keeps it. For example, with
     * references {5, 7}, a rule is kept if only 7 exists and deleted if neither exists.
     */
    private void checkWhetherDelRule(){
        for (LnkgRuleBase rule : rules) {
            if(rule instanceof LnkgRuleExec){
                LnkgRuleExec execRule = (LnkgRuleExec) rule;
                if(execRule.isRefRuleEmpty() == false){
                    boolean existRef = false;
                    for (Integer id : execRule.getRulesId()) {
                        LnkgRuleBase ref = findRule(id);
                        if(ref != null){
                            existRef = true;
                        }
                    }
                    if(existRef == false){//找不到引用规则
                        LinkageManager.getInstance().communityRuleDel(rule.ruleId);
                    }
                }
            }
        }
    }

    @Override
    public void updateImage(String url, String logoPath) {

    }

    /**
     * Replaces only the device array, leaving rules, modules and the other lists from the last
     * full transfer untouched.
     */
    public void updateDevs(CLibLinkageCommunity home) {
        this.dev = home.dev;
    }

    /**
     * Copies state and enable onto already-built rules matched by id. Ids with no built rule are
     * ignored, and nothing is added or removed.
     */
    public void updateRuleState(CLibLinkageCommunity home) {
        if (home.rule_array != null) {
            for (CLibLinkageRule r : home.rule_array) {
                LnkgRuleBase base = findRule(r.rule_id);
                if (base != null) {
                    base.state = r.state;
                    base.enable = r.enable;
                }
            }
        }
    }

    void setLocalRule(String rule) {

    }

    void removeLocalRule(int id) {

    }

    /**
     * A linear search in which the first rule with the id wins and null entries are skipped; it
     * returns null when the id is absent.
     */
    public LnkgRuleBase findRule(int ruleid) {
        for (LnkgRuleBase rule : rules) {
            if (rule != null && rule.ruleId == ruleid) {
                return rule;
            }
        }
        return null;
    }

    public LnkgModule findModule(int module_id) {
        for (LnkgModule module : modules) {
            if (module != null && module.module_id == module_id) {
                return module;
            }
        }
        return null;
    }

    /**
     * Builds a new LnkgRule from the stored JSON of the matching raw rule rather than returning
     * the object held in rules. On a parse failure it logs and keeps scanning, so a later entry
     * with the same id can still be returned; otherwise the result is null.
     */
    public LnkgRule generateRuleExport(int ruleId) {
        if (rule_array != null) {
            for (CLibLinkageRule r : rule_array) {
                if (r.rule_id == ruleId) {
                    try {
                        JSONObject o = JSONObject.parseObject(r.rule);
                        LnkgRule lnkgRule = new LnkgRule(o);
                        lnkgRule.setClibRuleInfo(r);
                        return lnkgRule;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.CLibService.e("generateRuleExport error, rule id = " + ruleId + "  exception = " + e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Works the same as generateRuleExport, but builds an LnkgCustomRule from the matching JSON.
     */
    public LnkgCustomRule generateCustomRuleExport(int ruleId){
        if (rule_array != null) {
            for (CLibLinkageRule r : rule_array) {
                if (r.rule_id == ruleId) {
                    try {
                        JSONObject o = JSONObject.parseObject(r.rule);
                        LnkgCustomRule lnkgRule = new LnkgCustomRule(o);
                        lnkgRule.setClibRuleInfo(r);
                        return lnkgRule;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.CLibService.e("generateRuleExport error, rule id = " + ruleId + "  exception = " + e);
                    }
                }
            }
        }
        return null;
    }

    public void clibDataTrans(CLibLinkageCommunity home) {
        // The previous online state and timestamps are captured before they are overwritten, so
        // that the checks further down compare old values with new ones.
        boolean pre_online = online;
        int pre_rule_time = lastRuleTime;
        int pre_module_time = lastModuleTime;

        handle = home.handle;
        //联动家庭
        id = home.home_id;
        online = home.online;
        is_def_home = home.is_def_home;
        dev = home.dev;
        share = home.share;
        if (home.home_passwd != null) {
            passwd = new String(home.home_passwd);
        } else {
            passwd = null;
        }
        url_array = home.url_array;
        rule_array = home.rule_array;
        name = home.home_name;
        lastRuleTime = home.last_rule_time;
        lastModuleTime = home.last_template_time;
        // Labels, shortcuts, dictionary entries and members are cleared and rebuilt from the
        // snapshot, so entries missing from it disappear, and a null array leaves the list empty.
        labels.clear();
        if (home.lables != null) {
            for (ClibLnkgLabel label : home.lables) {
                labels.add(new LnkgLabel(label));
            }
        }
        shortcuts.clear();
        if (home.la_sc_key != null) {
            for (ClibLnkgShortcut shortcut : home.la_sc_key) {
                shortcuts.add(new LnkgShortcut(shortcut));
            }
        }

        dict.clear();
        if (home.dict != null) {
            for (ClibLnkgDict entry : home.dict) {
                dict.add(new LnkgDict(entry));
            }
        }

        Log.CLib.d("xxxddd update home " + name + " pre online " + pre_online + " clib online " + home.online);

        //子用户数据处理
        members.clear();
        if (home.share_desc_array != null) {
            for (int i = 0; i < home.share_desc_array.length; i++) {
                members.add(new LinkageCommunityMember(home.share_desc_array[i]));
            }
        }
        // Queries run only when the home is online and only on an increase: rule time 100 after 90
        // triggers queryRule, while an equal or lower value does not.
        if (online) {
            if (lastRuleTime > pre_rule_time) {
                queryRule();
            }
            if (lastModuleTime > pre_module_time) {
                queryModule();
            }
            // For the current home only, one rule-log helper per home id is created and registered
            // before the log digest is queried, so later transfers find it and skip this step.
            if (LinkageManager.getInstance().getCurrentCommunityId() == id) {
                if (LinkageManager.getInstance().getRuleLogHelper(id) == null) {
                    CommLocHisHelper<LnkgRuleLogItem> logHelper = new CommLocHisHelper<LnkgRuleLogItem>(CLibApplication.getAppContext(), id, LnkgRuleLogItem.class);
                    logHelper.setSaveLeftItem(true);
                    LinkageManager.getInstance().putRuleLogHelper(id, logHelper);
                    LinkageManager.getInstance().queryRuleLogDigest();//查询摘要
                }
            }
        }

        // Rules and modules are rebuilt from scratch on every transfer. When the manifest is not
        // ready, no modules are loaded and LinkageManager is flagged to reload instead.
        rules.clear();
        modules.clear();
        moduleUrls.clear();
        //根据联动家庭和manifest大版本解析rules
        if (!LinkageManager.getInstance().isManifestReady()) {
            Log.CLibService.e("xxxddd when parse rule, manifest is not ready");
            LinkageManager.getInstance().setReloadInfo(true);
        } else {
            if (home.url_array != null) {
                for (int i = 0; i < home.url_array.length; i++) {
                    moduleUrls.add(home.url_array[i]);
                    // A null placeholder is added first so that index i stays aligned with
                    // url_array even when lookup or parsing fails.
                    modules.add(null);
                    // The key is the URL concatenated with the template time, so URL "a" with time
                    // 12 gives "a12", and a newer template time misses the map.
                    LnkgModule m = LinkageManager.getInstance().getModule(home.url_array[i] + lastModuleTime);
                    if (m != null) {
                        modules.set(i, m);
                    } else {
                        // On a map miss, the JSON is requested from the cache with this object as
                        // the callback. An empty answer leaves the slot null here.
                        String ans = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(home.url_array[i], LinkageCache.TYPE.TYPE_JSON_MODULE, this, lastModuleTime);
                        if (TextUtils.isEmpty(ans) == false) {
                            try {
                                m = parseModule(ans);
                                m.downloadImage();
                                LinkageManager.getInstance().getManifest().setDefValues(m);
                                LinkageManager.getInstance().putModule(home.url_array[i] + lastModuleTime, m);
                                modules.set(i, m);
                            } catch (Exception e) {
                                // A parse or preparation failure only logs, and the slot stays
                                // null.
                                Log.CLib.e("joe linkagemodule parse error, exception = " + e + "  json = " + ans);
                            }
                        }
                    }
                }
            }
        }
        // The custom manifest is only checked and flagged for reload, and the rule parsing below
        // proceeds either way.
        if(LinkageManager.getInstance().isCustomManifestReady() == false){
            Log.CLibService.e("xxxddd when parse rule, custom manifest is not ready");
            LinkageManager.getInstance().setCustomReloadInfo(true);
        }
        if (home.rule_array != null) {
            for (int i = 0; i < home.rule_array.length; i++) {
                try {
                    // A null result means the rule type is not supported locally, so the rule is
                    // deleted through CLib. An exception only logs and skips that rule.
                    LnkgRuleBase r = LnkgRuleBase.generateLnkgRule(home.rule_array[i]);
                    if (r != null) {
                        rules.add(r);
                    } else {
                        //如果本地不支持的规则，需要删除
                        CLib.ClLkCommunityRuleDel(handle, id, home.rule_array[i].rule_id);
                    }
                } catch (Exception e) {
                    Log.CLib.e("parse rule error, rule = " + home.rule_array[i].rule + " exception = " + e.getMessage());
                }
            }
            // This runs after all rules are built, so that references to rules later in the array
            // still resolve.
            checkWhetherDelRule();
        }
        // This runs last because it needs both the rebuilt shortcuts and the rebuilt rules.
        setLastExecuteShortcut();
    }

    /**
     * Clears every flag, then marks at most one bound shortcut: the one whose bound rule has the
     * greatest last_exec_time above 0. The comparison is strict, so ties keep the earlier
     * shortcut. For example, times 0 and 0 mark none, while times 30 and 50 mark the second.
     */
    private void setLastExecuteShortcut(){
        int lastExecuteTime = 0;
        int lastExecuteIt = -1;
        for(int i = 0; i < shortcuts.size(); i++){
            LnkgShortcut shortcut = shortcuts.get(i);
            shortcut.isLastExecute = false;
            if(shortcut.isBound == false){
                continue;
            }
            for(LnkgRuleBase rule : rules){
                if(rule.ruleId == shortcut.bindRuleId){
                    if(rule.last_exec_time > lastExecuteTime){
                        lastExecuteTime = rule.last_exec_time;
                        lastExecuteIt = i;
                    }
                    break;
                }
            }
        }
        if(lastExecuteIt >= 0){
            shortcuts.get(lastExecuteIt).isLastExecute = true;
        }
    }

    /**
     * Converts the JSON to an LnkgModule, then marks it unsupported in three cases: when checkJson
     * fails, when min_android_version is above the app's versionName, or when reading the version
     * throws. A null minimum version leaves the module supported. Invalid JSON throws to the
     * caller.
     */
    private LnkgModule parseModule(String json) {
        JSONObject o = JSONObject.parseObject(json);
        LnkgModule m = JSON.toJavaObject(o, LnkgModule.class);
        if (LnkgModule.checkJson(o) == false) {
            m.setSupport(false);
        } else {
            try {
                Context context = CLibApplication.getAppContext();
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // compared number by number: "2.0" is older than "10.0"
                if (m.min_android_version != null && LinkageInfo.compareVersion(version, m.min_android_version) < 0) {
                    m.setSupport(false);
                }
            } catch (Exception e) {
                m.setSupport(false);
            }
        }
        return m;
    }

    /**
     * Asks CLib for this home's modules using the stored handle and id, and returns CLib's result
     * unchanged.
     */
    public int queryModule() {
        Log.CLibService.d("xxxddd query mode, handle = " + handle + " id = " + id);
        return CLib.ClLkCommunityModulesQuery(handle, id);
    }

    /**
     * Asks CLib for this home's rules using the stored handle and id, and returns CLib's result
     * unchanged.
     */
    public int queryRule() {
        Log.CLibService.d("xxxddd query rule, handle = " + handle + " id = " + id);
        return CLib.ClLkCommunityRuleQuery(handle, id, 0);
    }

    @Override
    public boolean update(String url, String json, int ver) {
        LnkgModule m = LinkageManager.getInstance().getModule(url + ver);
        if (m != null) {
            int idx = moduleUrls.indexOf(url);
            if (idx >= 0) {
                modules.set(idx, m);
            }
        } else {
            try {
                m = parseModule(json);
                m.downloadImage();
                LinkageManager.getInstance().getManifest().setDefValues(m);
                LinkageManager.getInstance().putModule(url + ver, m);
                int idx = moduleUrls.indexOf(url);
                if (idx >= 0) {
                    modules.set(idx, m);
                }
            } catch (Exception e) {
                Log.CLib.e("joe linkagemodule parse error, json = " + url);
                return false;
            }
        }
        return true;
    }

    public void updateShareCode(CLibLinkageCommunity home) {
        this.share = home.share;
    }

    /**
     * Asks each exec rule that references other rules to drop the given rule id.
     */
    void delScenePanelRefRule(int ruleId) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule.isRefOtherRule() && rule instanceof LnkgRuleExec) {
                    LnkgRuleExec ruleExec = (LnkgRuleExec) rule;
                    ruleExec.delScenePanelRule(ruleId);
                }
            }
        }
    }

    /**
     * Returns the referenced ids of the first exec rule that findHmPanelKey yields for the master
     * serial, slave serial and key, or null when none matches.
     */
    ArrayList<Integer> getRefRule(long masterSn, long slaveSn, int keyId) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule instanceof LnkgRuleExec) {
                    LnkgRuleExec ruleExec = (LnkgRuleExec) rule;
                    LnkgRuleExec ruleExecRet = ruleExec.findHmPanelKey(masterSn, slaveSn, keyId);
                    if (ruleExecRet != null) {
                        return ruleExecRet.getRulesId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Swaps in, at the same array index, the first device whose handle matches. It returns false
     * for null input, no array or no match.
     */
    public boolean replaceDev(DevInfo dev) {
        boolean isreplaced = false;
        if (dev == null || this.dev == null) {
            return isreplaced;
        }
        for (int i = 0; i < this.dev.length; i++) {
            if (dev.handle == this.dev[i].handle) {
                this.dev[i] = dev;
                isreplaced = true;
                break;
            }
        }
        return isreplaced;
    }

    /**
     * Runs the same search as getRefRule, but returns the matched exec rule itself.
     */
    LnkgRuleExec findScenePanelRule(long masterSn, long slaveSn, int keyId) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule instanceof LnkgRuleExec) {
                    LnkgRuleExec ruleExec = (LnkgRuleExec) rule;
                    LnkgRuleExec ruleExecRet = ruleExec.findHmPanelKey(masterSn, slaveSn, keyId);
                    if (ruleExecRet != null) {
                        return ruleExecRet;
                    }
                }
            }
        }
        return null;
    }
}
