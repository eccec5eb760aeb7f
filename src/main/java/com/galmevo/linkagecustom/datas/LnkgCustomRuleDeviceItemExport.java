/*
 * Models one item of a custom linkage rule, which is either a delay step or a device configuration
 * step. A delay step holds a delay value plus an icon and value range read from the manifest's
 * "delay" extra config. A config step holds the manifest device, the selected device serial
 * numbers, gateway groups and the list of config items. The package-private constructor rebuilds
 * an item from a stored rule item and manifest, and finds which THEN or IF group matches the
 * configs, which also sets the trigger side. Group or device changes refill configs from
 * current_select_group, then filter them against the selected devices, mark prime configs, repair
 * mutex indexes and recompute mutex states, in that order.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.Slave;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Deep cloning comes from the base class typed on this class; equals and hashCode below compare
 * the rule data but leave out configUid and the comparator.
 */
public class LnkgCustomRuleDeviceItemExport extends
        LnkgCustomDeepCloneBase<LnkgCustomRuleDeviceItemExport> {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1111111111111111111L;
    /**
     * Key passed to manifest.findThenExtraConfig to get the config that supplies the delay icon
     * and range.
     */
    private static final String DELAY_EXTRA_KEY = "delay";
    /**
     * setItemType accepts only this value and TYPE_CONFIG; every other type is rejected.
     */
    public static final int TYPE_DELAY = 1;
    public static final int TYPE_CONFIG = 2;

    /**
     * 自定义联动规则区域 配置项类型
     */
    private int item_type = TYPE_DELAY;
    /**
     * 配置项所属的区域 true:IF 区域，false : THEN 区域
     */
    private boolean isTrigger = false;
    /**
     * 关联的设备 item_type =TYPE_CONFIG的时候 存在
     */
    protected LnkgCustomManifestDeviceExport device;
    /**
     * 配置项的逻辑关系（and/or）
     */
    private String trigger_relation;
    /**
     * 设备的sn数组 item_type =TYPE_CONFIG的时候 存在
     */
    public ArrayList<LnkgCustomDevSn> sn;
    /**
     * Wrapped copies of the stored gateway groups; filled only for config items whose stored group
     * list is non-empty, otherwise null.
     */
    public ArrayList<LnkgGwGroupExport> group;
    /**
     * 用户当前使用的配置项信息
     */
    public ArrayList<LnkgCustomRuleConfigItemExport> configs;
    /**
     * Orders a copy of configs inside checkMutexState, so the order of configs itself is never
     * changed by mutex evaluation.
     */
    private LnkgCustomMutexComparator mutexComparator = new LnkgCustomMutexComparator();
    /**
     * 当前用户使用的配置项所属的组 item_type =TYPE_CONFIG的时候 存在
     */
    public LnkgCustomGroupItemExport current_select_group = null;
    /**
     * 延时的大小 当item_type = TYPE_DELAY时 存在
     */
    public Integer delay;
    /**
     * Absolute icon path built from the delay config's icon; stays null when that icon is empty or
     * for config items.
     */
    public String icon;
    /**
     * Delay range lower bound, upper bound and step; without a valid manifest range they default
     * to 0, 600 and 1.
     */
    public int rangMin;
    public int rangMax;
    public int rangStep;
    public long configUid = 0;

    /**
     * Rebuilds an item from stored data, throwing an invalid-param exception when either argument
     * is null and LnkgUpdateExcption when a config item's device is not in the manifest.
     */
    LnkgCustomRuleDeviceItemExport(LnkgCustomRuleDeviceItem inner, LnkgCustomManifest manifest)
            throws LnkgEditException {
        if (inner == null || manifest == null) {
            throw new LnkgCustomInValidParamException(
                    "create LnkgCustomRuleDeviceItemExport fail,inner = " + inner + ",manifest = "
                            + manifest);
        }

        // An item type other than the two constants matches neither branch, so only item_type is
        // set.
        this.item_type = inner.getItem_type();
        if (this.item_type == TYPE_CONFIG) {
            LnkgCustomManifestDevice readDev = manifest.findDeviceConfig(inner.device);
            if (readDev == null) {
                throw new LnkgUpdateExcption("the device is not found in manifest. the device : "
                        + inner.device);
            }
            this.device = new LnkgCustomManifestDeviceExport(readDev, manifest);
            this.trigger_relation = inner.trigger_relation;
            // The new list holds the same LnkgCustomDevSn objects as inner, so changes to an entry
            // are visible through both.
            if (!LnkgCustomUtils.isEmpty(inner.sn)) {
                this.sn = new ArrayList<>(inner.sn.size());
                this.sn.addAll(inner.sn);
            }
            if (!LnkgCustomUtils.isEmpty(inner.group)) {
                group = new ArrayList<>();
                for (LnkgGwGroup item : inner.group) {
                    group.add(new LnkgGwGroupExport(item));
                }
            }
            // mutexIndex is repaired straight after wrapping, because the wrapped configs may
            // carry indexes outside the device's supported config list.
            if (!LnkgCustomUtils.isEmpty(inner.configs)) {
                this.configs = new ArrayList<>(inner.configs.size());
                for (LnkgCustomRuleConfigItem innerConfig : inner.configs) {
                    this.configs.add(new LnkgCustomRuleConfigItemExport(innerConfig, inner.device,
                            manifest));
                }
                checkAndInitMutexIndex();
            }
            // THEN groups are tried first; if none matches, the item is taken as an IF trigger and
            // IF groups are tried, and if that also fails isTrigger stays true with no current
            // group.
            current_select_group = checkCurrentSelectGroup(false);
            if (current_select_group == null) {
                isTrigger = true;
                current_select_group = checkCurrentSelectGroup(true);
            }
        } else if (this.item_type == TYPE_DELAY) {
            // The stored delay is an Integer and may be null; the icon and range still come from
            // the manifest.
            this.delay = inner.delay;
            initDelayIconAndRange(manifest);
        }
    }

    /**
     * Replaces each config's mutexIndex that lies outside [0, support_config.size()) with
     * device.findConfigIndex; for example, with 3 supported configs, indexes -1 and 3 are looked
     * up again while 0 to 2 are kept. Does nothing when configs, device or support_config is
     * empty.
     */
    private void checkAndInitMutexIndex() {
        if (LnkgCustomUtils.isEmpty(configs) || device == null
                || LnkgCustomUtils.isEmpty(device.support_config)) {
            return;
        }
        for (LnkgCustomRuleConfigItemExport item : configs) {
            if (item.config_name.mutexIndex < 0
                    || item.config_name.mutexIndex >= device.support_config.size()) {
                item.config_name.mutexIndex = device.findConfigIndex(item.config_name);
            }
        }

    }

    /**
     * Errors from initDelayIconAndRange are printed and swallowed; a null manifest fails before
     * any field is set, leaving icon null and all range fields 0.
     */
    public LnkgCustomRuleDeviceItemExport(int delay, LnkgCustomManifest manifest) {
        this.item_type = TYPE_DELAY;
        this.delay = delay;
        try {
            initDelayIconAndRange(manifest);
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty config item with no device, configs or group; setConfigDevice must be
     * called afterwards to fill them from the device's groups.
     */
    public LnkgCustomRuleDeviceItemExport(boolean trigger) {
        this.item_type = TYPE_CONFIG;
        setConfigTrigger(trigger);
    }

    /**
     * For each prime config name of the current group, the first config that matches it is marked
     * both checked and prime; names with no matching config are ignored.
     */
    private void checkPrimeConfig() {
        if (current_select_group == null || LnkgCustomUtils.isEmpty(configs)
                || LnkgCustomUtils.isEmpty(current_select_group.prime_config)) {
            return;
        }
        for (String primeItem : current_select_group.prime_config) {
            for (LnkgCustomRuleConfigItemExport item : configs) {
                if (item.isSameConfig(primeItem)) {
                    item.checked = true;
                    item.isPrimeConfig = true;
                    break;
                }
            }
        }
    }

    /**
     * Removes, in place, the configs in selectConfigs that the selected devices cannot support. A
     * config survives a check when at least one selected serial number passes it. Nothing is
     * removed when no device is selected or the list is empty.
     */
    private void checkSelectDeviceForConfigs(
            ArrayList<LnkgCustomRuleConfigItemExport> selectConfigs) {
        // Slave serial numbers replace their master here, so every check below looks at the
        // devices actually chosen.
        ArrayList<Long> selectArray = getSelectDevSn();
        if (LnkgCustomUtils.isEmpty(selectArray) || LnkgCustomUtils.isEmpty(selectConfigs)) {
            return;
        }
        boolean findFlag;
        boolean finish;
        // With more than one device selected, configs that need a single device are dropped before
        // any other check.
        if (!isConfigSingleDevice()) {
            for (int index = 0; index < selectConfigs.size(); index++) {
                if (selectConfigs.get(index).config_name.requireDeviceSingle()) {
                    selectConfigs.remove(index);
                    // Stepping back after a removal makes the loop revisit the slot that the next
                    // element has shifted into, so no config is skipped.
                    index--;
                }
            }
        }

        for (int index = 0; index < selectConfigs.size(); index++) {
            LnkgCustomRuleConfigItemExport config = selectConfigs.get(index);
            findFlag = false;
            // A light-type list requires that some selected serial number resolves to a slave
            // whose RF private data is an RFLightState with a lamp_type in that list.
            if (!LnkgCustomUtils.isEmpty(config.config_name.extra_type)) {
                for (Long sn : selectArray) {
                    int extraType = -1;
                    Slave findSlave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                    if (findSlave != null) {
                        if (findSlave.rfdev != null
                                && findSlave.rfdev.dev_priv_data instanceof RFLightState) {
                            extraType = ((RFLightState) findSlave.rfdev.dev_priv_data).lamp_type;
                            if (config.config_name.extra_type.indexOf(extraType) >= 0) {
                                findFlag = true;
                                break;
                            }
                        }
                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
            // For the ext_type list, a serial number that matches one of the user's own devices
            // uses that device's ext_type; only when no own device matches is the community slave
            // consulted.
            if (!LnkgCustomUtils.isEmpty(config.config_name.exttype)) {
                findFlag = false;
                for (Long sn : selectArray) {
                    int extType = -1;
                    DevInfo ownDev = LinkageManager.getInstance().findDevBySn(sn);
                    if (ownDev == null) {
                        Slave findSlave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                        if (findSlave != null) {
                            extType = findSlave.ext_type;
                            if (config.config_name.exttype.indexOf(extType) >= 0) {
                                findFlag = true;
                                break;
                            }
                        }
                    } else {
                        extType = ownDev.ext_type;
                        if (config.config_name.exttype.indexOf(extType) >= 0) {
                            findFlag = true;
                            break;
                        }
                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
            // Only own devices with a matched set-top-box remote count, and only when at least one
            // of its fixed keys has a code; the first such device ends the search.
            if (config.needCheckStb()) {
                findFlag = false;// 如果配置项需要机顶盒按键，但是选中的设备没有可用的机顶盒按键，则删除
                for (Long sn : selectArray) {
                    DevInfo ownDev = LinkageManager.getInstance().findDevBySn(sn);
                    if (ownDev != null && ownDev.airPlug != null && ownDev.airPlug.priv_rc != null
                            && ownDev.airPlug.priv_rc.stb_info != null
                            && ownDev.airPlug.priv_rc.stb_info.is_matched) {
                        RcFixedKeyInfo[] fk = ownDev.airPlug.priv_rc.stb_info.fk;
                        finish = true;
                        if (fk != null && fk.length > 0) {
                            for (RcFixedKeyInfo key : fk) {
                                if (key.has_code) {
                                    finish = false;
                                    findFlag = true;
                                    break;
                                }
                            }

                        }
                        if (!finish) {
                            break;
                        }

                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
            // Same test as the set-top-box check, applied to the matched TV remote's fixed keys.
            if (config.needCheckTv()) {
                findFlag = false;// 如果配置项需要电视按键，但是选中的设备没有可用的电视按键，则删除
                for (Long sn : selectArray) {
                    DevInfo ownDev = LinkageManager.getInstance().findDevBySn(sn);
                    if (ownDev != null && ownDev.airPlug != null && ownDev.airPlug.priv_rc != null
                            && ownDev.airPlug.priv_rc.tv_info != null
                            && ownDev.airPlug.priv_rc.tv_info.is_matched) {
                        RcFixedKeyInfo[] fk = ownDev.airPlug.priv_rc.tv_info.fk;
                        finish = true;
                        if (fk != null && fk.length > 0) {
                            for (RcFixedKeyInfo key : fk) {
                                if (key.has_code) {
                                    findFlag = true;
                                    finish = false;
                                    break;
                                }
                            }

                        }
                        if (!finish) {
                            break;
                        }
                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
            // Same test again, but on the user-defined keys of the matched set-top-box remote
            // instead of its fixed keys.
            if (config.needCheckCustomStbKey()) {
                findFlag = false;// 如果配置项需要机顶盒自定义按键，但是选中的设备没有可用的自定义按键，则删除
                for (Long sn : selectArray) {
                    DevInfo ownDev = LinkageManager.getInstance().findDevBySn(sn);
                    if (ownDev != null && ownDev.airPlug != null && ownDev.airPlug.priv_rc != null
                            && ownDev.airPlug.priv_rc.stb_info != null
                            && ownDev.airPlug.priv_rc.stb_info.is_matched) {
                        RcUserKeyInfo[] uk = ownDev.airPlug.priv_rc.stb_info.uk;
                        finish = true;
                        if (uk != null && uk.length > 0) {
                            for (RcUserKeyInfo key : uk) {
                                if (key.has_code) {
                                    findFlag = true;
                                    finish = false;
                                    break;
                                }
                            }

                        }
                        if (!finish) {
                            break;
                        }
                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
            // Requires an own device whose key list contains at least one learned code; no remote
            // match is needed here.
            if (config.needCheckLearnIrKey()) {
                findFlag = false;// 如果配置项需要学习码，但是选中的设备没有学习码，则删除
                for (Long sn : selectArray) {
                    DevInfo ownDev = LinkageManager.getInstance().findDevBySn(sn);
                    if (ownDev != null && ownDev.airPlug != null && ownDev.airPlug.keys != null
                            && ownDev.airPlug.keys.length > 0) {
                        AirPlugNoScreenKeyInfo[] keyList = ownDev.airPlug.keys;
                        finish = true;
                        if (keyList != null && keyList.length > 0) {
                            for (AirPlugNoScreenKeyInfo key : keyList) {
                                if (key.is_learn_code) {
                                    findFlag = true;
                                    finish = false;
                                    break;
                                }
                            }

                        }
                        if (!finish) {
                            break;
                        }
                    }
                }
                if (!findFlag) {
                    selectConfigs.remove(index);
                    index--;
                    continue;
                }
            }
        }
    }

    /**
     * 按{@link #current_select_group}填充配置项
     *
     * @param resetConfigs true:使用组的默认配置；false:保留原有配置项的值和选中状态
     */
    private void fillDefaultGroupConfig(boolean resetConfigs) {
        // Nothing changes without a current group; configs also stay untouched when that group has
        // no configs.
        if (current_select_group == null) {
            return;
        }
        if (!LnkgCustomUtils.isEmpty(current_select_group.configs)) {
            if (configs == null) {
                configs = new ArrayList<>();
            }
            // The old configs are copied before configs is cleared, so their values can still be
            // looked up by name when resetConfigs is false.
            List<LnkgCustomRuleConfigItemExport> oldConfigs = null;
            if (!resetConfigs) {
                oldConfigs = new ArrayList<>(configs.size());
                oldConfigs.addAll(configs);
            }
            configs.clear();
            for (LnkgCustomConfigItemExport item : current_select_group.configs) {
                // A coupled union config is added just before the config that owns it, so the two
                // stay next to each other in configs.
                if (item.union_config != null) {
                    // 填充联动耦合配置
                    LnkgCustomRuleConfigItemExport oldItem = null;
                    if (!resetConfigs) {
                        oldItem = findRuleConfigItemExport(oldConfigs, item.union_config.config_name);
                    }
                    LnkgCustomRuleConfigItemExport newItem = item.union_config
                            .toDefaultRuleConfigItem();
                    // When preserving, a fresh item starts unchecked and becomes checked only if
                    // an old item with the same name was checked.
                    if (!resetConfigs) {
                        newItem.checked = false;
                    }
                    // The value, checked flag and prime flag are carried over from the old item,
                    // and modifyConfigItemOrder is then applied to the copied value.
                    if (oldItem != null) {
                        newItem.setConfigValue(oldItem.getConfigValue());
                        newItem.checked = oldItem.checked;
                        newItem.isPrimeConfig = oldItem.isPrimeConfig;
                        newItem.modifyConfigItemOrder();
                    }
                    configs.add(newItem);
                }
                LnkgCustomRuleConfigItemExport oldConfigItem = null;
                if (!resetConfigs) {
                    oldConfigItem = findRuleConfigItemExport(oldConfigs, item.config_name);
                }
                LnkgCustomRuleConfigItemExport child = item.toDefaultRuleConfigItem();
                if (!resetConfigs) {
                    child.checked = false;
                }
                if (oldConfigItem != null) {
                    child.setConfigValue(oldConfigItem.getConfigValue());
                    child.checked = oldConfigItem.checked;
                    child.isPrimeConfig = oldConfigItem.isPrimeConfig;
                    child.modifyConfigItemOrder();
                }
                configs.add(child);
            }
            // Order matters: filtering also refreshes each group's existValidConfig, prime marking
            // sets checked flags, and mutex states are computed last because they read those flags
            // and the repaired indexes.
            checkSelectDeviceForConfigs();
            checkPrimeConfig();
            checkAndInitMutexIndex();
            checkMutexState();
        }
    }

    /**
     * Returns the first item whose config_name.config_name equals the given name, or null for an
     * empty list, an empty name or no match.
     */
    private LnkgCustomRuleConfigItemExport findRuleConfigItemExport(
            final List<LnkgCustomRuleConfigItemExport> items, final String config_name) {
        if (LnkgCustomUtils.isEmpty(items) || TextUtils.isEmpty(config_name)) {
            return null;
        }
        LnkgCustomRuleConfigItemExport item;
        for (Iterator<LnkgCustomRuleConfigItemExport> iter = items.iterator(); iter.hasNext(); ) {
            item = iter.next();
            if (item.config_name != null && config_name.equals(item.config_name.config_name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Throws when the manifest is null or has no "delay" extra config. When the manifest range is
     * valid, its elements 0 and 1 become min and max, and a null or zero step becomes 1; for
     * example, a range of [0, 300] with step 0 gives 0 to 300 in steps of 1.
     */
    private void initDelayIconAndRange(LnkgCustomManifest manifest) throws LnkgEditException {
        if (manifest == null) {
            throw new LnkgCustomInValidParamException(
                    "crate delay config, but the LnkgCustomManifest is null.");
        }
        LnkgCustomConfigItem config = manifest
                .findThenExtraConfig(LnkgCustomRuleDeviceItemExport.DELAY_EXTRA_KEY);
        if (config == null) {
            throw new LnkgUpdateExcption("find the delay icon is failed.");
        }
        if (!TextUtils.isEmpty(config.icon)) {
            icon = LnkgCustomUtils.getAbsoluteIcon(config.icon);
        }
        if (config.range != null && config.rangeValid()) {
            rangMin = config.range.get(0);
            rangMax = config.range.get(1);
            rangStep = (config.step == null || config.step == 0) ? 1 : config.step;
        } else {
            rangMin = 0;
            rangMax = 10 * 60;
            rangStep = 1;
        }

    }

    /**
     * Only two Integers compared by value, or two ArrayLists compared with LnkgCustomUtils.equals,
     * can be equal; for example, 5 and 5 give true, while 5 and [5], or any null, give false.
     */
    private boolean mutextEqual(final Object srcValue, final Object distValue) {
        if (srcValue == null || distValue == null) {
            return false;
        }
        if (srcValue instanceof Integer && !(distValue instanceof Integer)) {
            return false;
        }
        if (srcValue instanceof ArrayList && !(distValue instanceof ArrayList)) {
            return false;
        }
        if (srcValue instanceof Integer && distValue instanceof Integer) {
            return ((Integer) srcValue).intValue() == ((Integer) distValue).intValue();
        }
        if (srcValue instanceof ArrayList && distValue instanceof ArrayList) {
            return LnkgCustomUtils.equals((ArrayList) srcValue, (ArrayList) distValue);
        }
        return false;

    }

    /**
     * Applies a mutex state to the first config whose mutexIndex equals the given index, records
     * which config caused it, and unchecks it unless it is prime. MUTEX_STATE_NONE is ignored, so
     * this never clears a state.
     */
    private void setSpecialMutexState(int mutextIndex, byte state, String config_name) {
        if (state == LnkgCustomConfigItemExport.MUTEX_STATE_NONE || LnkgCustomUtils.isEmpty(configs)) {
            return;
        }
        for (LnkgCustomRuleConfigItemExport rule : configs) {
            if (rule.config_name.mutexIndex == mutextIndex) {
                rule.config_name.setMutexState(state);
                rule.config_name.mutex_config_name = config_name;
                if (!rule.isPrimeConfig) {
                    rule.checked = false;
                }
                break;
            }
        }
    }

    /**
     * Without slaves, it returns true when the master already has an entry with slaves, and
     * otherwise appends a master-only entry. With slaves, they are added to the first entry for
     * that master, or a new entry is created. It always returns true.
     */
    @Deprecated
    public boolean addSelectDevSn(long master, Long... slaves) {
        if (sn == null) {
            sn = new ArrayList<LnkgCustomDevSn>();
        }
        if (slaves == null || slaves.length == 0) {
            for (LnkgCustomDevSn item : sn) {
                if (item.master_sn == master && item.existSlaveSn()) {
                    return true;
                }
            }
            sn.add(new LnkgCustomDevSn(master));
            return true;
        }
        boolean addFlag = false;
        for (LnkgCustomDevSn item : sn) {
            if (item.master_sn == master) {
                for (Long slave : slaves) {
                    item.addSlave(slave);
                }
                addFlag = true;
                break;
            }
        }
        if (!addFlag) {
            sn.add(new LnkgCustomDevSn(master, slaves));
            addFlag = true;
        }
        return addFlag;
    }

    /**
     * Acts only when the name differs from the current group's name, and searches the side given
     * by isTrigger; it expects device.custom_linkage to be set. If no group has that name, the
     * current group stays the same but configs are still reset to its defaults.
     */
    public void changeCurrentGroup(String groupName) {
        if (this.current_select_group == null || this.current_select_group.name == null
                || !this.current_select_group.name.equals(groupName)) {
            if (isTrigger) {
                for (LnkgCustomGroupItemExport item : device.custom_linkage.if_group) {
                    if (item.name.equals(groupName)) {
                        this.current_select_group = item;
                        break;
                    }
                }
            } else {
                for (LnkgCustomGroupItemExport item : device.custom_linkage.then_group) {
                    if (item.name.equals(groupName)) {
                        this.current_select_group = item;
                        break;
                    }
                }
            }
            fillDefaultGroupConfig(true);
        }
    }

    /**
     * 将设备配置项重置到默认状态，会修改当前对象的属性，默认使用{@link #current_select_group}
     */
    public void changeGroupToDefault() {
        // Without a named group, the first group of the current side is chosen; otherwise configs
        // are reset to the current group's defaults.
        if (this.current_select_group == null || TextUtils.isEmpty(this.current_select_group.name)) {
            initDefaultRuleDeviceItem();
        } else {
            fillDefaultGroupConfig(true);
        }
    }

    /**
     * 查找与当前配置项一致的配置组
     *
     * @param condition true表示触发区域，false:执行区域
     * @return 与当前配置项一致的组，没有则返回null
     */
    public LnkgCustomGroupItemExport checkCurrentSelectGroup(boolean condition) {
        // Returns the first group, in manifest order, on the chosen side whose checkSameConfig
        // accepts configs, and null when configs or the device data are missing.
        LnkgCustomGroupItemExport retGroup = null;
        if (LnkgCustomUtils.isEmpty(configs) || device == null || device.custom_linkage == null) {
            return null;
        }
        if (condition) {
            if (LnkgCustomUtils.isEmpty(device.custom_linkage.if_group)) {
                return null;
            }
            for (LnkgCustomGroupItemExport item : device.custom_linkage.if_group) {
                if (item.checkSameConfig(configs)) {
                    retGroup = item;
                    break;
                }
            }
        } else {
            if (LnkgCustomUtils.isEmpty(device.custom_linkage.then_group)) {
                return null;
            }
            for (LnkgCustomGroupItemExport item : device.custom_linkage.then_group) {
                if (item.checkSameConfig(configs)) {
                    retGroup = item;
                    break;
                }
            }
        }
        return retGroup;
    }

    /**
     * True as soon as one config is checked; false for null or empty configs.
     */
    public boolean checkHasSelectConfig() {
        if (!LnkgCustomUtils.isEmpty(configs)) {
            for (LnkgCustomRuleConfigItemExport item : configs) {
                if (item.checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears every mutex state, then goes through a sorted copy of configs. Each config that is
     * still unmarked and is prime or checked uses its mutex row: column i gets DEFAULT for
     * Integer.MAX_VALUE, and CONFIG when the set value equals this config's value. For example, if
     * checked A has index 0 and value 1, and row 0 has set value 1 in column 1, then the config
     * with index 1 is marked CONFIG with A's title and is unchecked unless prime.
     */
    public void checkMutexState() {
        if (device == null || this.item_type != TYPE_CONFIG) {
            return;
        }
        clearConfigMutexState();
        ArrayList<ArrayList<LnkgCustomMutexItem>> mutextArray = device.getMutex();

        if (LnkgCustomUtils.isEmpty(configs) || LnkgCustomUtils.isEmpty(mutextArray)) {
            return;
        }
        ArrayList<LnkgCustomRuleConfigItemExport> selectConfigs = new ArrayList<LnkgCustomRuleConfigItemExport>(
                configs.size());
        selectConfigs.addAll(configs);
        Collections.sort(selectConfigs, mutexComparator);
        int mutextIndex;
        for (LnkgCustomRuleConfigItemExport selectConfig : selectConfigs) {
            if (selectConfig.config_name.mutex_state == LnkgCustomConfigItemExport.MUTEX_STATE_NONE) {
                if (selectConfig.isPrimeConfig || selectConfig.checked) {
                    // A stored index is used only when it falls inside the mutex table; otherwise
                    // the device looks it up.
                    if (selectConfig.config_name.mutexIndex >= 0
                            && selectConfig.config_name.mutexIndex < mutextArray.size()) {
                        mutextIndex = selectConfig.config_name.mutexIndex;
                    } else {
                        mutextIndex = device.findConfigIndex(selectConfig.config_name);
                    }
                    if (mutextIndex >= 0 && mutextIndex < mutextArray.size()) {
                        ArrayList<LnkgCustomMutexItem> currArray = mutextArray.get(mutextIndex);
                        for (int i = 0; i < currArray.size(); i++) {
                            if (i == mutextIndex) {
                                setSpecialMutexState(i, LnkgCustomConfigItemExport.MUTEX_STATE_NONE,
                                        selectConfig.config_name.title);
                                continue;
                            }
                            Object mutextValue = currArray.get(i).getSet_value();
                            if (mutextValue instanceof Integer
                                    && mutextValue.equals(Integer.MAX_VALUE)) {
                                setSpecialMutexState(i, LnkgCustomConfigItemExport.MUTEX_STATE_DEFAULT,
                                        selectConfig.config_name.title);
                                continue;
                            }
                            if (mutextValue instanceof Integer
                                    && mutextValue.equals(Integer.MIN_VALUE)) {
                                setSpecialMutexState(i, LnkgCustomConfigItemExport.MUTEX_STATE_NONE,
                                        selectConfig.config_name.title);
                                continue;
                            }
                            if (mutextEqual(mutextValue, selectConfig.getConfigValue())) {
                                setSpecialMutexState(i, LnkgCustomConfigItemExport.MUTEX_STATE_CONFIG,
                                        selectConfig.config_name.title);
                            } else {
                                setSpecialMutexState(i, LnkgCustomConfigItemExport.MUTEX_STATE_NONE,
                                        selectConfig.config_name.title);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * For each group on the current side, builds that group's default configs, filters them, and
     * sets existValidConfig to whether any survive; then filters configs itself in place. It needs
     * device.custom_linkage to be set.
     */
    public void checkSelectDeviceForConfigs() {
        ArrayList<LnkgCustomGroupItemExport> itemConfigs;
        if (isTrigger) {
            itemConfigs = device.custom_linkage.if_group;
        } else {
            itemConfigs = device.custom_linkage.then_group;
        }
        if (!LnkgCustomUtils.isEmpty(itemConfigs)) {
            ArrayList<LnkgCustomRuleConfigItemExport> checkList = new ArrayList<>();
            for (LnkgCustomGroupItemExport group : itemConfigs) {
                // One scratch list is cleared and reused for each group, so a group's result never
                // includes configs from an earlier group.
                checkList.clear();
                for (LnkgCustomConfigItemExport config : group.configs) {
                    checkList.add(config.toDefaultRuleConfigItem());
                }
                checkSelectDeviceForConfigs(checkList);
                if (checkList.isEmpty()) {
                    group.existValidConfig = false;
                } else {
                    group.existValidConfig = true;
                }
            }
        }
        checkSelectDeviceForConfigs(configs);
    }

    /**
     * Resets every config to MUTEX_STATE_NONE and forgets the config that caused the state, so
     * checkMutexState starts fresh.
     */
    public void clearConfigMutexState() {
        if (LnkgCustomUtils.isEmpty(configs)) {
            return;
        }
        for (LnkgCustomRuleConfigItemExport item : configs) {
            if (item.config_name != null) {
                item.config_name.mutex_config_name = null;
                item.config_name.setMutexState(LnkgCustomConfigItemExport.MUTEX_STATE_NONE);
            }
        }
    }

    public void clearSelectSn() {
        if (LnkgCustomUtils.isEmpty(sn)) {
            return;
        }
        sn.clear();
    }

    /**
     * Two items are equal when they are of the same class and match on type, range, trigger side,
     * device, relation, serial numbers, groups, configs, delay, icon and current group.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LnkgCustomRuleDeviceItemExport that = (LnkgCustomRuleDeviceItemExport) o;

        if (item_type != that.item_type)
            return false;
        if (rangMin != that.rangMin)
            return false;
        if (rangMax != that.rangMax)
            return false;
        if (rangStep != that.rangStep)
            return false;
        if (isTrigger != that.isTrigger)
            return false;
        if (device != null ? !device.equals(that.device) : that.device != null)
            return false;
        if (trigger_relation != null ? !trigger_relation.equals(that.trigger_relation)
                : that.trigger_relation != null)
            return false;
        if (sn != null ? !sn.equals(that.sn) : that.sn != null)
            return false;
        if (group != null ? !group.equals(that.group) : that.group != null)
            return false;
        if (configs != null ? !configs.equals(that.configs) : that.configs != null)
            return false;
        if (delay != null ? !delay.equals(that.delay) : that.delay != null)
            return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null)
            return false;
        if (current_select_group != null ? !current_select_group.equals(that.current_select_group)
                : that.current_select_group != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, so equal items always have equal hashes.
     */
    @Override
    public int hashCode() {
        int result = item_type;
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (trigger_relation != null ? trigger_relation.hashCode() : 0);
        result = 31 * result + (sn != null ? sn.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);
        result = 31 * result + (configs != null ? configs.hashCode() : 0);
        result = 31 * result + (delay != null ? delay.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + rangMin;
        result = 31 * result + rangMax;
        result = 31 * result + rangStep;
        result = 31 * result + (current_select_group != null ? current_select_group.hashCode() : 0);
        result = 31 * result + (isTrigger ? 1 : 0);
        return result;
    }

    public LnkgCustomManifestDeviceExport getConfigDevice() {
        return device;
    }

    public boolean getConfigTrigger() {
        return isTrigger;
    }

    public int getItemType() {
        return item_type;
    }

    /**
     * Returns a new list on each call: entries with slaves add their slaves but not the master,
     * and other entries add the master. For example, {m1:[s1,s2]} and {m2} give [s1, s2, m2].
     */
    public ArrayList<Long> getSelectDevSn() {
        ArrayList<Long> allSns = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(sn)) {
            for (LnkgCustomDevSn deviceSn : sn) {
                if (deviceSn.existSlaveSn()) {
                    allSns.addAll(deviceSn.slave_sn);
                } else {
                    allSns.add(deviceSn.master_sn);
                }
            }
        }
        return allSns;
    }

    public String getTriggerRelation() {
        return trigger_relation;
    }

    /**
     * Picks the first group of the current side and fills configs with its defaults. It returns
     * early when there are no groups, or when that first group has no configs, but in the second
     * case the group has already become current.
     */
    public void initDefaultRuleDeviceItem() {
        if (device == null || device.custom_linkage == null) {
            return;
        }
        if (isTrigger) {
            if (LnkgCustomUtils.isEmpty(device.custom_linkage.if_group)) {
                return;
            }
            this.current_select_group = device.custom_linkage.if_group.get(0);
            if (LnkgCustomUtils.isEmpty(this.current_select_group.configs)) {
                return;
            }
        } else {
            if (LnkgCustomUtils.isEmpty(device.custom_linkage.then_group)) {
                return;
            }
            this.current_select_group = device.custom_linkage.then_group.get(0);
            if (LnkgCustomUtils.isEmpty(this.current_select_group.configs)) {
                return;
            }
        }
        fillDefaultGroupConfig(true);
    }

    /**
     * True when zero or one device is selected. For example, no entries or {m} give true, two
     * entries give false, and {m:[s1,s2]} gives false because each slave counts as a device.
     */
    public boolean isConfigSingleDevice() {
        if (LnkgCustomUtils.isEmpty(sn)) {
            return true;
        }
        if (sn.size() > 1) {
            return false;
        }
        LnkgCustomDevSn singleSn = sn.get(0);
        if (!singleSn.existSlaveSn()) {
            return true;
        }
        return singleSn.slave_sn.size() == 1;
    }

    /**
     * Without slaves, it removes the first entry for the master and returns at once, because
     * continuing the for-each after the list changed would throw ConcurrentModificationException.
     * With slaves, it removes them from the first matching entry and returns true even if none
     * were present.
     */
    @Deprecated
    public boolean removeSelectDevSn(long master, Long... slaves) {
        if (sn == null) {
            sn = new ArrayList<LnkgCustomDevSn>();
        }
        if (slaves == null || slaves.length == 0) {
            for (LnkgCustomDevSn item : sn) {
                if (item.master_sn == master) {
                    sn.remove(item);
                    return true;
                }
            }
            return false;
        }
        LnkgCustomDevSn target = null;
        for (LnkgCustomDevSn item : sn) {
            if (item.master_sn == master) {
                target = item;
                break;
            }
        }
        if (target == null) {
            return false;
        }
        for (Long slave : slaves) {
            target.slave_sn.remove(slave);
        }
        return true;
    }

    /**
     * Selecting the default group depends on isTrigger, so the trigger side must be set before the
     * device is assigned, as the boolean constructor does.
     */
    public void setConfigDevice(LnkgCustomManifestDeviceExport readDev) {
        this.device = readDev;
        initDefaultRuleDeviceItem();
    }

    public void setConfigTrigger(boolean trigger) {
        this.isTrigger = trigger;
    }

    public boolean setItemType(int type) {
        if (TYPE_CONFIG == type || TYPE_DELAY == type) {
            this.item_type = type;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts only the exact lowercase strings "and" and "or"; any other value, including null,
     * keeps the old relation and returns false.
     */
    public boolean setTriggerRelation(String trigger_relation) {
        if ("and".equals(trigger_relation) || "or".equals(trigger_relation)) {
            this.trigger_relation = trigger_relation;
            return true;
        } else {
            return false;
        }
    }
}
