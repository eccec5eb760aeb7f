/*
 * Static helpers behind the custom linkage rule editor, in four groups. The first converts rule
 * time lists between local time and UTC and formats minute offsets as HH:mm. The second turns a
 * config item and its set value into display text: parseConfigItemMean does this for each
 * ViewType, and both parseSetValueMean overloads pick the value and call it. The third lists
 * candidate devices by subtype from a flat list of main devices and their RF slaves. The fourth
 * locates and clears the icon directory on disk. The class holds two pieces of static state: one
 * shared SimpleDateFormat, and a FileUtils that is created on first use.
 */
package com.galmevo.linkagecustom.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.LabelDevInfo;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LnkgCustomUtils {

    /**
     * Shared by every call to calculateMinuteFromZero, which sets its pattern before each format.
     */
    private static final SimpleDateFormat sFormate = new SimpleDateFormat("", Locale.getDefault());

    /**
     * 相对于零点，时间差分钟，整理成时分格式
     * @param calculateTime
     * @return
     */
    public static String calculateMinuteFromZero(int calculateTime) {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // Only hour and minute are reset; seconds do not appear in the HH:mm output. Adding the
        // offset rolls over days, so 90 gives "01:30", 1500 gives "01:00" and -30 gives "23:30".
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.MINUTE, calculateTime);
        sFormate.applyPattern("HH:mm");
        return sFormate.format(c.getTime());
    }

    /**
     * Convert the time from local to UTC.
     * @param viewTypeOrdinal
     * @param timeList
     */
    public static void convertLocalToUtc(int viewTypeOrdinal, ArrayList<Integer> timeList) {
        // validate valid
        if (timeList == null || timeList.size() < 2) {
            return;
        }

        // The week value is converted before index 0 is overwritten, because weekLocal2Utc needs
        // the original local start time. A TIMER_PERIOD list with only two elements matches none
        // of these branches and is left unchanged.
        if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal() && timeList.size() >= 3) {
            timeList.set(2, TimeUtils.weekLocal2Utc(timeList.get(0), timeList.get(2)));
            timeList.set(0, TimeUtils.daytimeLocal2Utc(timeList.get(0)));
            timeList.set(1, TimeUtils.daytimeLocal2Utc(timeList.get(1)));
        } else if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER.ordinal()) {
            // Index 1 holds the week value and is converted first, while index 0 still holds the
            // local start time.
            timeList.set(1, TimeUtils.weekLocal2Utc(timeList.get(0), timeList.get(1)));
            timeList.set(0, TimeUtils.daytimeLocal2Utc(timeList.get(0)));
        } else if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
            timeList.set(0, TimeUtils.daytimeLocal2Utc(timeList.get(0)));
            timeList.set(1, TimeUtils.daytimeLocal2Utc(timeList.get(1)));
        }
    }

    /**
     * Convert the time from UTC to local.
     * @param viewTypeOrdinal
     * @param timeList
     */
    public static void convertUtcToLocal(int viewTypeOrdinal, ArrayList<Integer> timeList) {
        // validate valid
        if (timeList == null || timeList.size() < 2) {
            return;
        }

        // Mirrors convertLocalToUtc. The week value is converted first so that it reads the UTC
        // start time before index 0 becomes local.
        if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal() && timeList.size() >= 3) {
            timeList.set(2, TimeUtils.weekUtc2Local(timeList.get(0), timeList.get(2)));
            timeList.set(0, TimeUtils.daytimeUtc2Local(timeList.get(0)));
            timeList.set(1, TimeUtils.daytimeUtc2Local(timeList.get(1)));
        } else if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER.ordinal()) {
            timeList.set(1, TimeUtils.weekUtc2Local(timeList.get(0), timeList.get(1)));
            timeList.set(0, TimeUtils.daytimeUtc2Local(timeList.get(0)));
        } else if (viewTypeOrdinal == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
            timeList.set(0, TimeUtils.daytimeUtc2Local(timeList.get(0)));
            timeList.set(1, TimeUtils.daytimeUtc2Local(timeList.get(1)));
        }
    }

    /**
     * 删除所有联动图标资源文件
     * @return true 删除成功
     */
    public static boolean deleteAllLnkgCustomIcon() {
        // Returns the result of mkdirs, so the method reports false if the icon directory already
        // exists after the delete step or could not be created.
        boolean ret = false;
        try {
            // Deletes the parent of the icon directory (the linkage_file folder), then recreates
            // only the icon directory beneath it.
            File file = getLnkgCustomIconRootPath();
            if(file.getParentFile() != null){
                deleteDir(file.getParentFile());
            } else
                deleteDir(file);
            ret = getLnkgCustomIconRootPath().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 递归删除文件夹下面的所有文件
     * @param dir
     */
    public static void deleteDir(File dir) {
        // Works depth-first. A directory's contents are removed before the directory itself,
        // because File.delete fails on a non-empty directory. Failures are logged, and the walk
        // carries on instead of stopping.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files!=null)
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDir(file);
                    }
                    else {
                        if(file.exists()
                                && !file.delete())
                            Log.Activity.e("zzzccc delete file failed.");
                    }
                }
            if(!dir.delete())
                Log.Activity.e("zzzccc delete file failed.");
        }
        else {
            if(dir.exists()
                    && !dir.delete())
                Log.Activity.e("zzzccc delete file failed.");
        }
    }

    /**
     * 比较List两个元素是否相同
     * @param startList
     * @param endList
     * @return
     */
    public static boolean equals(List<?> startList, List<?> endList) {
        // Two nulls are equal, but one null and one list are not. Elements are compared pairwise
        // with equals, and a null element in startList counts as a mismatch even when endList also
        // has null at that position.
        boolean ret = false;
        if (startList == null && endList == null) {
            ret = true;
        } else if (startList != null && endList != null) {
            if (startList.size() == endList.size()) {
                for (int i = 0; i < startList.size(); i++) {
                    Object o = startList.get(i);
                    if (o == null || !o.equals(endList.get(i))) {
                        return false;
                    }
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 根据图标名，获取完整的图标地址
     * @param iconName
     * @return
     */
    public static String getAbsoluteIcon(String iconName) {
        // When the name is empty, or no regular file of that name exists in the icon directory,
        // this returns a resource URI for the default linkage icon, not a file path.
        if (TextUtils.isEmpty(iconName)) {
            return BitmapUtils.getInstance(CLibApplication.getAppContext()).buildRIDUri(R.drawable.ic_custom_linkage_def);
        } else {
            File iconFile = new File(getLnkgCustomIconRootPath(), iconName);
            return iconFile.isFile() && iconFile.exists() ? iconFile.getAbsolutePath():
                    BitmapUtils.getInstance(CLibApplication.getAppContext()).buildRIDUri(R.drawable.ic_custom_linkage_def);
        }
    }

    /**
     * 获取符合一条联动的所有触发设备
     * @param type
     * @param uiDatas
     * @return
     */
    public static ArrayList<LabelDevInfo> getAllDevByType(byte type, CuslnkEditItem uiDatas) {
        // Returns null, not an empty list, when the rule has no configured device. No lamp-type
        // filter is applied.
        ArrayList<LabelDevInfo> devList = null;
        if (uiDatas.rule_item != null
                && uiDatas.rule_item.getConfigDevice() != null) {
            LnkgCustomManifestDeviceExport manifestDeviceExport = uiDatas.rule_item.getConfigDevice();
            devList = getAllDevByType(type, manifestDeviceExport.subtype, manifestDeviceExport.exttype, null);
        }
        return devList;
    }

    /**
     * subtypes and exttypes are parallel lists: exttypes[i] lists the ext types allowed for
     * subtypes[i], and a missing, null or empty entry allows any ext type. For example, subtypes
     * [5,7] with exttypes [[1],[]] accepts subtype 5 only with ext type 1, and subtype 7 with any
     * ext type. Because indexOf returns the first match, a repeated subtype uses the ext types of
     * its first position.
     */
    public static ArrayList<LabelDevInfo> getAllDevByType(byte type, ArrayList<Integer> subtypes,
                ArrayList<ArrayList<Integer>> exttypes, ArrayList<Integer> lampTypes) {
        ArrayList<LabelDevInfo> devList = new ArrayList<>();
        if (subtypes == null || subtypes.size() <= 0) {
            return devList;
        }
        ArrayList<DevInfo> devInfos = getAllDevInfoVirtual();
        for (DevInfo dev : devInfos) {
            int index = subtypes.indexOf(dev.sub_type);
            if (index > -1) {
                ArrayList<Integer> subtypeExtTypes = null;
                if (exttypes != null && exttypes.size() > index) {
                    subtypeExtTypes = exttypes.get(index);
                }
                if ((subtypeExtTypes != null && subtypeExtTypes.contains(dev.ext_type))
                        || subtypeExtTypes == null || subtypeExtTypes.isEmpty()) {
                    LabelDevInfo labelDev = null;
                    // Trigger ("if") candidates: a main device must be online and support La. A
                    // slave needs obj_status 2, La support on both itself and its main device,
                    // and, when lampTypes is given, a lamp type in that list.
                    if (type == CommonData.CUSTOM_LINK_TYPE_IF) {
                        if (!dev.is_slave && dev.is_online && dev.isSupportLa()) {
                            labelDev = new LabelDevInfo();
                            labelDev.dev = dev;
                            devList.add(labelDev);
                        } else if (dev.is_slave && dev.obj_status == 2
                                    && dev.isSupportLa() 
                                    && MyUtils.getDevByHandle(dev.main_handle, false).isSupportLa()) {
                            labelDev = new LabelDevInfo();
                            labelDev.dev = dev;
                            if (lampTypes == null || lampTypes.isEmpty()) {
                                devList.add(labelDev);
                            } else {
                                Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle,false);
                                if (lampTypes.contains(slave.getRfLightLampType())) {
                                    devList.add(labelDev);
                                }
                            }
                        }
                    } else {
                        // For other rule types, slaves with obj_status 0 or 1 are skipped. Main
                        // devices are always accepted, and the lamp-type filter applies only to
                        // slaves.
                        if (dev.is_slave
                                && (!dev.is_slave
                                || dev.obj_status == 0
                                || dev.obj_status == 1)) {
                            continue;
                        }
                        labelDev = new LabelDevInfo();
                        labelDev.dev = dev;
                        if (dev.is_slave && lampTypes != null && !lampTypes.isEmpty()) {
                            Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle,false);
                            if (lampTypes.contains(slave.getRfLightLampType())) {
                                devList.add(labelDev);
                            }
                        } else {
                            devList.add(labelDev);
                        }
                    }
                }
            }
        }
        return devList;
    }

    public static ArrayList<DevInfo> getAllDevInfoVirtual() {
        // Flattens the device list. Each main device is followed at once by a virtual device built
        // from each of its first num_slave slave objects. A null device list yields an empty
        // result.
        ArrayList<DevInfo> ret = new ArrayList<DevInfo>();
        ArrayList<DevInfo> devList = UserManager.getAllDevInfo(false);
        if (devList != null) {
            Log.Activity.e("xxxxddddd------dev_num = " + devList.size());
            for (DevInfo dev : devList) {
                ret.add(dev);

                if (dev.num_slave > 0) {
                    Log.Activity.e("xxxxddddd------rf num_slave = " + dev.num_slave);
                }
                // get rf sub device of main device
                for (int i = 0; i < dev.num_slave; ++i) {
                    // Assumes that objs holds at least num_slave entries and that each of them is
                    // a Slave.
                    Slave slave = (Slave) dev.objs[i];
                    ret.add(dev.buildRFSlaveVirtualLkDev(slave));
                }
            }
            Log.Activity.e("xxxxddddd------devList = " + ret.size());
        }
        return ret;
    }

    /**
     * Bit i of setValue marks path i+1, and only the low allPathCount bits are read. With 3 paths
     * and setValue 5 (binary 101), paths 1 and 3 are selected, giving "1、3" plus the "on" string.
     * A value of 0 gives the all-off text, and a value with all 3 bits set gives the all-on text.
     */
    public static String getDHXDecs(Context context, int allPathCount, int setValue) {
        int selectPathCount = 0;
        String selectPaths = "";
        for (int i = 0; i < allPathCount; i++) {
            int target = setValue & (1 << i);
            //是否命中
            if (target > 0) {
                selectPathCount++;
                if (selectPaths.isEmpty()) {
                    selectPaths += (i + 1);
                } else {
                    selectPaths += "、" + (i + 1);
                }
            }
        }
        // Adds a space before the appended "on" string for every language except Chinese.
        if (!LanguageManager.getInstance().getCurLanguage().equals("zh")) {
            selectPaths += " ";
        }
        if (selectPathCount == 0) {
            return context.getString(R.string.rf_dhx_switch_all_off);
        } else if (selectPathCount >= allPathCount) {
            return context.getString(R.string.rf_dhx_switch_all_on);
        }
        return selectPaths + context.getString(R.string.guard_title_on);
    }

    /**
     * Returns the largest group_num among the given devices whose slave carries RFSwitchStat data.
     * Devices that are not found, or that carry other data, are ignored.
     */
    public static int getDHXMaxPath(List<Long> devSns) {
        byte pathNum = 0;
        for (Long sn : devSns) {
            Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
            if (slave == null || slave.rfdev == null
                    || !(slave.rfdev.dev_priv_data instanceof RFSwitchStat)) {
                continue;
            }
            RFSwitchStat switchStat = (RFSwitchStat)slave.rfdev.dev_priv_data;
            if (switchStat.group_num > pathNum) {
                pathNum = switchStat.group_num;
            }
        }
        //探测不到路数时，默认为三路
        if (pathNum == 0) {
            // An empty or unknown device list therefore reports 3 paths. This is what happens when
            // parseSetValueMean passes an empty list.
            pathNum = 3;
        }
        return pathNum;
    }

    /**
     * Created on the first call to getLnkgCustomIconRootPath and reused after that.
     */
    private static FileUtils fileUtils;
    private static final String FILE_DIR = "linkage_file";
    private static final String ICON_DIR = "icon";

    /**
     * 获取联动图标目录文件
     * @return
     */
    public static File getLnkgCustomIconRootPath() {
        // Builds files path / app dir / linkage_file / icon. The directory is not created here;
        // deleteAllLnkgCustomIcon creates it.
        if (fileUtils == null) {
            fileUtils = new FileUtils(CLibApplication.getAppContext());
        }
        StringBuilder builder = new StringBuilder();
        builder.append(fileUtils.getFILESPATH()).append(File.separator);
        builder.append(fileUtils.dirForApp()).append(File.separator);
        builder.append(FILE_DIR).append(File.separator).append(ICON_DIR);
        return new File(builder.toString());
    }

    private static String getSTBAndTVDesc(Context context, int keyIndex, boolean isStb) {
        String ret = "";
        // Only the low 8 bits of the key index are compared. The STB and TV tables differ: the
        // same code 0x21 maps to mute for STB and to volume up for TV. Any unlisted code returns
        // an empty string.
        byte index = (byte)(keyIndex & 0xff);
        if (isStb) {
            switch (index) {
                case (byte) 0x0C:
                    ret = context.getString(R.string.eq_light_switch);
                    break;
                case (byte) 0x21:
                    ret = context.getString(R.string.eq_tv_mute);
                    break;
                case (byte) 0x0D:
                    ret = context.getString(R.string.eq_tv_chanup);
                    break;
                case (byte) 0x0E:
                    ret = context.getString(R.string.eq_tv_chandown);
                    break;
                case (byte) 0x0F:
                    ret = context.getString(R.string.eq_tv_volup);
                    break;
                case (byte) 0x10:
                    ret = context.getString(R.string.eq_tv_voldown);
                    break;
            }
        } else {
            switch (index) {
                case (byte) 0x21:
                    ret = context.getString(R.string.eq_tv_volup);
                    break;
                case (byte) 0x22:
                    ret = context.getString(R.string.eq_tv_voldown);
                    break;
                case (byte) 0x23:
                    ret = context.getString(R.string.eq_tv_chanup);
                    break;
                case (byte) 0x24:
                    ret = context.getString(R.string.eq_tv_chandown);
                    break;
                case (byte) 0x25:
                    ret = context.getString(R.string.eq_tv_mute);
                    break;
                case (byte) 0x1F:
                    ret = context.getString(R.string.eq_tv_avtv);
                    break;
                case (byte) 0x00:
                    ret = context.getString(R.string.eq_light_switch);
                    break;
            }
        }
        return ret;
    }

    public static String parseConfigItemMean(List<Long> devSns, LnkgCustomConfigItemExport configItem, Object setValue) {
        Context context = CLibApplication.getAppContext();
        ViewType viewType = ViewType.VIEW_TYPE_NONE;
        // ui_type is used as an index into ViewType.values() only after checkUiID accepts it.
        // Otherwise the type stays NONE, no case matches, and the result is an empty string.
        if (ViewType.checkUiID(configItem.ui_type)) {
            viewType = ViewType.values()[configItem.ui_type];
        }

        StringBuilder builder = new StringBuilder();
        switch (viewType) {
            case VIEW_TYPE_WHEELSELECT:
            case VIEW_TYPE_SCENCE: // 情景
                // 直接根据设置值位置获取描述，而不是用值去比对
                int index = getSetIntValue(setValue, configItem.getDefIntSetValue());
                if (!isEmpty(configItem.range_value) && configItem.range_value.contains(index)) {
                    index = configItem.range_value.indexOf(index);
                }
                // 位置越界时使用默认值
                index = index < configItem.range_desc.size() && index >= 0 ?
                        index : configItem.getDefIntSetValue();
                builder.append(configItem.range_desc.get(index));
                break;
            case VIEW_TYPE_CHECKBOX: // Check box
                int value = getSetIntValue(setValue, configItem.getDefIntSetValue()).intValue();
                // The int value is checked with chbTrueMap.equals. On a match the true description
                // is shown, falling back to the generic "open" string; otherwise the false
                // description is shown, falling back to "close".
                if (configItem.chbTrueMap.equals(value)) {
                    if (!TextUtils.isEmpty(configItem.chbTrueDesc)) {
                        builder.append(configItem.chbTrueDesc);
                    } else {
                        builder.append(context.getString(R.string.linkage_custom_open));
                    }
                } else {
                    if (!TextUtils.isEmpty(configItem.chbFalseDesc)) {
                        builder.append(configItem.chbFalseDesc);
                    } else {
                        builder.append(context.getString(R.string.linkage_custom_close));
                    }
                }
                break;
            case VIEW_TYPE_SEEKBAR: // seekbar
                int progress = getSetIntValue(setValue, configItem.getDefIntSetValue());
                int max = configItem.rangeMax;
                int min = configItem.rangeMin;
                progress = progress >= min && progress <= max ? progress : configItem.getDefIntSetValue();
                // Maps progress to a percentage that counts both ends. With min 0 and max 99,
                // progress 49 gives (50*100)/100 = 50%, min gives 1% and max gives 100%. A value
                // outside the range is replaced by the default before the calculation.
                int pr = (int) ((progress - min + 1) * 100f / (max - min + 1));
                builder.append(configItem.title).append(" ").append(pr).append("%");
                break;
            case VIEW_TYPE_TIMER: // 定时
                ArrayList<Integer> tVale = getSetArrayValue(setValue, configItem.getDefArraySetValue());
                // The stored list must have exactly two elements, or the default list is used.
                // Only the first element, a UTC minute of the day, is converted and shown.
                tVale = isEmpty(tVale) || tVale.size() != 2 ? configItem.getDefArraySetValue() : tVale;
                // 定时只有一个值
                // 通过UTC时间转换成当前时区的时间
                int beginVale = TimeUtils.daytimeUtc2Local(tVale.get(0));
                builder.append(calculateMinuteFromZero(beginVale));
                break;
            case VIEW_TYPE_TEMP: // 温度
                ArrayList<Integer> aVale = getSetArrayValue(setValue, configItem.getDefArraySetValue());
                aVale = isEmpty(aVale) || aVale.size() != 2 ? configItem.getDefArraySetValue() : aVale;

                // If the first value is not one of range_value, the first element of the default
                // list is shown instead.
                int avalue = configItem.range_value.indexOf(aVale.get(0)) == -1 ?
                        configItem.getDefArraySetValue().get(0) : aVale.get(0); // 温度获取主显示值
                builder.append(MyUtils.getDisplayTempString(CLibApplication.getAppContext(), avalue));
                break;
            case VIEW_TYPE_TIMER_PERIOD: // 定时周期
                ArrayList<Integer> tPValue = getSetArrayValue(setValue, configItem.getDefArraySetValue());
                // A period needs exactly three elements: start, end and the week value. Only start
                // and end are shown, each converted from UTC to local time.
                tPValue = isEmpty(tPValue) || tPValue.size() != 3 ? configItem.getDefArraySetValue() : tPValue;
                Integer tPBeginValue = tPValue.get(0);
                Integer tPEndValue = tPValue.get(1);
                int tPBegin = TimeUtils.daytimeUtc2Local(tPBeginValue);
                int tPEnd = TimeUtils.daytimeUtc2Local(tPEndValue);
                builder.append(calculateMinuteFromZero(tPBegin)).append(" - ");
                builder.append(calculateMinuteFromZero(tPEnd));
                break;
            case VIEW_TYPE_DHX:
                int switchSet = getSetIntValue(setValue, configItem.getDefIntSetValue());
                int pathNum = getDHXMaxPath(devSns);
                builder.append(getDHXDecs(context, pathNum, switchSet));
                break;
            case VIEW_TYPE_TIMER_LAST: // 倒计时
                int lValue = getSetIntValue(setValue, configItem.getDefIntSetValue());
                // A duration outside rangeMin..rangeMax is shown as 0 seconds, not as the default.
                lValue = lValue >= configItem.rangeMin && lValue <= configItem.rangeMax ?
                        lValue : 0;
                builder.append(TimeUtils.durationFormatSecond(context, lValue));
                break;
            case VIEW_TYPE_COLORPICK: // 全彩设备
                int color = (getSetIntValue(setValue, configItem.getDefIntSetValue()));
                // Color.alpha takes the top 8 bits of the int (0 to 255), and that number is shown
                // followed by "%".
                builder.append(context.getString(R.string.linkage_light_light)).append(Color.alpha(color)).append("%");
                break;
            case VIEW_TYPE_TIMER_PERIOD_NOREAPT: // 全天选择
                ArrayList<Integer> doList = getSetArrayValue(setValue, configItem.getDefArraySetValue());
                doList = isEmpty(doList) || doList.size() != 2 ? configItem.getDefArraySetValue() : doList;
                int begin = doList.get(0);
                int end = doList.get(1);
                // A span whose end is one minute before its start, counting across midnight, is
                // shown as the whole-day text. For example, begin 0 and end 1439 give
                // (0-1439+1440)%1440 = 1, as do begin 480 and end 479.
                if ((begin - end + 1440) % 1440 == 1) {
                    builder.append(context.getString(R.string.cuslink_one_day));
                } else {
                    builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(begin))).append(" - ");
                    builder.append(calculateMinuteFromZero(TimeUtils.daytimeUtc2Local(end)));
                }
                break;
            case VIEW_TYPE_WC_L: // 色温和亮度
                ArrayList<Integer> wlValues = getSetArrayValue(setValue, configItem.getDefArraySetValue());
                wlValues = isEmpty(wlValues) || wlValues.size() != 2 ? configItem.getDefArraySetValue() : wlValues;
                // The first element picks the cold label when above 50 and the warm label
                // otherwise. The second element is shown as the brightness percentage.
                if (wlValues.get(0) > 50) {
                    builder.append(context.getString(R.string.linkage_light_cold)).append("   ");
                } else {
                    builder.append(context.getString(R.string.linkage_light_heat)).append("   ");
                }
                builder.append(context.getString(R.string.linkage_light_light)).append(wlValues.get(1)).append("%");
                break;
            case VIEW_TYPE_SEEKBAR_DESC: // 滚动条设置描述
                int pValue = getSetIntValue(setValue, configItem.getDefIntSetValue());
                int pMax = configItem.rangeMax;
                int pMin = configItem.rangeMin;
                pValue = pValue >= pMin && pValue <= pMax ? pValue : configItem.getDefIntSetValue();
                builder.append(configItem.title);
                // Compares against the integer midpoint. With range 0..10, the midpoint is 5: a
                // value of 6 shows end_desc, and 5 shows start_desc.
                if (pValue > (pMax + pMin) / 2) {
                    builder.append(":").append(configItem.end_desc);
                } else {
                    builder.append(":").append(configItem.start_desc);
                }
                break;
            case VIEW_TYPE_WUKONG_KEY:
                // With no devices there is nothing to look key names up on, so the description
                // stays empty.
                if (isEmpty(devSns)) {
                    break;
                }
                int keyId = getSetIntValue(setValue, configItem.getDefIntSetValue());
                // The first device that has a non-empty name for the key supplies the text. Later
                // devices are not checked.
                for (Long devSn : devSns) {
                    String desc = getWukongKeysDesc(devSn, keyId);
                    if (!TextUtils.isEmpty(desc)) {
                        builder.append(desc);
                        break;
                    }
                }
                break;
            case VIEW_TYPE_WUKONGBSD_KEY:
                if (isEmpty(devSns)) {
                    break;
                }
                int bsKeyId = getSetIntValue(setValue, configItem.getDefIntSetValue());
                for (Long devSn : devSns) {
                    String desc = getWukongBSKeysDesc(devSn, bsKeyId);
                    if (!TextUtils.isEmpty(desc)) {
                        builder.append(desc);
                        break;
                    }
                }
                break;
            case VIEW_TYPE_STB_KEY:
                int stbIndex = getSetIntValue(setValue, configItem.getDefIntSetValue());
                builder.append(getSTBAndTVDesc(context, stbIndex,true));
                break;
            case VIEW_TYPE_TV_KEY:
                int tvIndex = getSetIntValue(setValue, configItem.getDefIntSetValue());
                builder.append(getSTBAndTVDesc(context, tvIndex,false));
                break;
        }
        return builder.toString();
    }

    private static Integer getSetIntValue(Object setValue, int def) {

        // A null value, or one that is not an Integer, gives the boxed default.
        Integer ivalue = def;
        if (setValue instanceof Integer) {
            ivalue = (Integer) setValue;
        }
        return ivalue;
    }

    private static ArrayList<Integer> getSetArrayValue(Object setValue, ArrayList<Integer> def) {
        ArrayList<Integer> avalue = def;
        // Only the container type is checked. The elements are assumed to be Integers and are not
        // verified.
        if (setValue instanceof ArrayList<?>) {
            avalue = (ArrayList<Integer>) setValue;
        }
        return avalue;
    }

    /**
     * 获取悟空设备按键名称
     * @param sn
     * @param keyId
     * @return
     */
    public static String getWukongKeysDesc(long sn, int keyId) {

        String key = "";
        // Returns an empty string when the device, its key table or a matching key is missing. A
        // key matches only if it has a learned code and a non-empty name.
        DevInfo device = LinkageManager.getInstance().findDevBySn(sn);
        if (device == null || device.airPlug == null
                || device.airPlug.keys == null) {
            return key;
        }
        AirPlugNoScreenKeyInfo[] keyInfos = device.airPlug.keys;

        for (AirPlugNoScreenKeyInfo info : keyInfos) {
            // Both sides are narrowed to a byte, so keyId 257 matches key_id 1.
            if (info.is_learn_code && info.key_id == (byte) keyId
                    && !TextUtils.isEmpty(info.name)) {
                return info.name;
            }
        }
        return key;
    }

    /**
     * 获取悟空机顶盒按键名称
     * @param sn
     * @param keyId
     * @return
     */
    public static String getWukongBSKeysDesc(long sn, int keyId) {

        String key = "";
        DevInfo device = LinkageManager.getInstance().findDevBySn(sn);
        if (device == null || device.airPlug == null
                || device.airPlug.priv_rc == null
                || device.airPlug.priv_rc.stb_info == null) {
            return key;
        }

        RcInfo rcInfo = device.airPlug.priv_rc.stb_info;

        // Names are taken only from a matched remote whose user key has a code, and key ids are
        // compared as bytes as in getWukongKeysDesc.
        if (rcInfo.is_matched
                && rcInfo.uk != null
                && rcInfo.uk.length > 0) {
            for (RcUserKeyInfo rcUserKeyInfo : rcInfo.uk) {
                if (rcUserKeyInfo.has_code
                        && rcUserKeyInfo.key_id == (byte)keyId
                        && !TextUtils.isEmpty(rcUserKeyInfo.name)) {
                    return rcUserKeyInfo.name;
                }
            }
        }
        return key;
    }

    /**
     * 判断列表是否为空
     * @param list 列表
     * @return true 列表为空
     */
    public static boolean isEmpty(List<?> list) {
        // Treats null and an empty list the same way. Many methods here use it to decide when to
        // fall back to defaults.
        return list == null || list.isEmpty();
    }

    public static Integer[] transferIntToInteger(int[] input) {
        Integer[] output;
        // Never returns null: a null or empty input gives a zero-length array.
        if(input != null && input.length > 0){
            output = new Integer[input.length];
            for (int i = 0; i < input.length; i++) {
                output[i] = new Integer(input[i]);
            }
        }else {
            output = new Integer[0];
        }
        return output;
    }

    /**
     * 联动描述转义
     * @param relation
     * @return
     */
    public static String parseRelationMean(Context context, String relation) {

        // Starts with the "and" text, so null or any string other than "or" is shown as "and".
        String ret = context.getString(R.string.cuslink_edit_if_and);
        if ("or".equals(relation)) {
            ret = context.getString(R.string.cuslink_edit_if_or);
        } else if ("and".equals(relation)){
            ret = context.getString(R.string.cuslink_edit_if_and);
        }
        return ret;
    }

    /**
     *  设置项描述转义
     * @param devSns
     * @param items
     * @return
     */
    public static String parseSetValueMean(List<Long> devSns, LnkgCustomRuleConfigItemExport ...items) {
        // 目前是如果是多个，只用第一个，其他的显示...
        String mean = "";
        // Null items, unchecked items and items in a mutex state are skipped. The first item left
        // is described, and "..." is appended when more than one item qualifies. For example,
        // three checked non-mutex items show the first item's text followed by "...".
        if (items == null || items.length == 0) {
            return mean;
        }
        LnkgCustomRuleConfigItemExport item = null;
        int pos = 0;
        for (LnkgCustomRuleConfigItemExport in : items) {
            if (in == null || !in.checked) {
                continue;
            }
            // 不能选择互斥项的配置
            if (in.config_name.mutex_state != LnkgCustomConfigItemExport.MUTEX_STATE_NONE) {
                continue;
            }
            if (item == null) {
                item = in;
            }
            pos++;
        }
        if (item == null) {
            return mean;
        }
        // A "..." is never appended to an empty description, so an item that produces no text
        // leaves the result empty.
        mean = parseConfigItemMean(devSns, item.config_name, item.getConfigValue());
        if (pos > 1 && !TextUtils.isEmpty(mean)) {
            mean += "...";
        }
        return mean;
    }

    /**
     * 配置项互斥描述转义
     * @param config
     * @return
     */
    public static String parseSetValueMean(LnkgCustomGlobalRuleConfigItemExport config) {
        String mean = "";
        // Uses the first stored set value after passing it through
        // LnkgCustomMutexItem.convertLocalToUtc. With no stored value, it uses the config's
        // default int or list, matching the type of its own set_value.
        if (config == null || config.config_name == null) {
            return mean;
        }
        Object value = null;
        if (!isEmpty(config.set_value)) {
            LnkgCustomMutexItem item = new LnkgCustomMutexItem(config.set_value.get(0));
            item.convertLocalToUtc(config.config_name.ui_type);
            value = item.getSet_value();
        } else if (config.config_name.set_value instanceof Integer) {
            value = config.config_name.getDefIntSetValue();
        } else if (config.config_name.set_value instanceof ArrayList<?>) {
            value = config.config_name.getDefArraySetValue();
        }
        // The device list is empty, so DHX text assumes 3 paths, and the key-name cases return an
        // empty string.
        mean = parseConfigItemMean(new ArrayList<Long>(), config.config_name, value);
        return mean;
    }

    /**
     * 设备逻辑转义
     * @param devType
     * @return
     */
    public static String parseDevRelationMean(Context context, String devType) {

        // As with parseRelationMean, any value other than "or", including null, gives the "and"
        // text.
        String ret = context.getString(R.string.cuslink_edit_if_dev_and);
        if ("or".equals(devType)) {
            ret = context.getString(R.string.cuslink_edit_if_dev_or);
        } else if ("and".equals(devType)) {
            ret = context.getString(R.string.cuslink_edit_if_dev_and);
        }
        return ret;
    }

    public static int parseInt(String intStr) {
        // Returns 0 for null, empty or unparsable input, including values too large for an int
        // such as "9999999999". The exception is printed and not thrown.
        int ret = 0;
        try {
            if (!TextUtils.isEmpty(intStr)) {
                ret = Integer.parseInt(intStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static float parseFloat(String floatStr) {
        // Returns 0 for null, empty or unparsable input. The exception is printed, not thrown.
        float ret = 0;
        try {
            if (!TextUtils.isEmpty(floatStr)) {
                ret = Float.parseFloat(floatStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否已经存在可执行规则
     * @return
     */
    public static boolean hasExistRules() {
        ArrayList<LnkgRuleExport> mRuleExportList
                = LinkageManager.getInstance().getRules();
        ArrayList<LnkgCustomRuleExport> customRuleList
                = LinkageManager.getInstance().getCustomRules();
        // True if either the standard rule list or the custom rule list has at least one entry.
        // Null lists count as empty.
        if (!isEmpty(mRuleExportList)
                || !isEmpty(customRuleList)) {
            return true;
        }
        return false;
    }
}
