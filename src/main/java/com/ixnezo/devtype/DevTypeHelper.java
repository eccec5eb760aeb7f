package com.ixnezo.devtype;

import com.galmevo.airplug.R;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The registry of device types: each type with the numbers of the devices it serves. The app's
 * registry is a DevTypeHelper (set in ShareData at start); a subclass that keeps only some types
 * overrides initSupportDtype and adds its own.
 */
public class DevTypeHelper implements ShareData.DevTypeCallback {
    /** The RF family: the RF gateways and their sub-devices, told apart by ext type. */
    public static final int SUB_TYPE_RF = 0x1e;
    /** The Wi-Fi thermostat. */
    public static final int SUB_TYPE_SPORT = 98;
    /** The home server (NAS); this registry's own number. */
    public static final int SUB_TYPE_HOME_SERVER = 40;

    private static final int[] RF = {SUB_TYPE_RF};

    protected ArrayList<WuDev> wuDevs = new ArrayList<>();

    public DevTypeHelper() {
        setConfig();
        initSupportDtype();
    }

    /** Settings a flavour makes before the types are registered; this one makes none. */
    public void setConfig() {
    }

    /**
     * Every device type with its numbers. The RF ext types 3, 106, 108, 114 to 119, 122 and 124
     * are the ones the types name; the others are this registry's own.
     */
    public void initSupportDtype() {
        wuDevs.add(new RFGWS3Dev(RF, ext(3), null));
        wuDevs.add(new RFGWS4Dev(RF, ext(4), null));
        wuDevs.add(new RFGWS9Dev(RF, ext(9), null));
        wuDevs.add(new RFHeatingValveDev(RF, ext(103, 0x7a), null));
        wuDevs.add(new RFHmRemoterDev(RF, ext(104), null));
        wuDevs.add(new RFSmartBoxDev(RF, ext(114), null));
        wuDevs.add(new RFJd3in1Dev(RF, ext(115), null));
        wuDevs.add(new RFJd4in1Dev(RF, ext(116), null));
        wuDevs.add(new RFWuneng86BoxDev(RF, ext(124), null));
        wuDevs.add(new RFJdIrtDev(RF, ext(119), null));
        wuDevs.add(new RFInductionDev(RF, ext(101), null));
        wuDevs.add(new RFGasDev(RF, ext(102), null));
        wuDevs.add(new RFInductionS6Dev(RF, ext(108), null));
        wuDevs.add(new SportDev(new int[] {SUB_TYPE_SPORT}, null));
        wuDevs.add(new RFCh2oDev(RF, ext(121), null));
        wuDevs.add(new HomeServerDev(new int[] {SUB_TYPE_HOME_SERVER}, null));
        wuDevs.add(new RfWunengDev(RF, ext(105), null));
        wuDevs.add(new RFLHXSwitchDev(RF, ext(106), null));
        wuDevs.add(new RFJdRemoterDev(RF, ext(117), null));
        wuDevs.add(new RFJdWunengDev(RF, ext(118), null));
    }

    private static int[][] ext(int... extTypes) {
        return new int[][] {extTypes};
    }

    public boolean isSupportDev(int subType, int extType) {
        return getDevTypeClass(subType, extType) != null;
    }

    @Override
    public WuDev getDevTypeClass(int subType, int extType) {
        for (WuDev type : wuDevs) {
            if (type.isSupport(subType, extType)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public WuDev getDevTypeClass(DevInfo dev) {
        return dev == null ? null : getDevTypeClass(dev.sub_type, dev.ext_type);
    }

    @Override
    public WuDev getDevTypeClass(int handle) {
        return getDevTypeClass(WuDev.getDevInfo(Config.getInstance().getAirPlugIsPhoneUser(), handle));
    }

    @Override
    public WuDev getDevTypeClass(Map<Integer, ? extends List<Integer>> deviceTypes) {
        for (Map.Entry<Integer, ? extends List<Integer>> entry : deviceTypes.entrySet()) {
            List<Integer> extTypes = entry.getValue();
            for (int extType : extTypes == null || extTypes.isEmpty() ? Collections.singletonList(0) : extTypes) {
                WuDev type = getDevTypeClass(entry.getKey(), extType);
                if (type != null) {
                    return type;
                }
            }
        }
        return null;
    }

    @Override
    public int getDevIconNewRid(DevInfo dev) {
        WuDev type = getDevTypeClass(dev);
        return type != null ? type.getDevIconNewRid() : R.drawable.dev_icon_default;
    }
}
