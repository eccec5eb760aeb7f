/*
 * Lazily created DevTypeHelper singleton whose supported-device list holds three RF device kinds,
 * each registered with SUB_TYPE_RF and a single extended type. DictUpdateHelper asks it, through
 * isSupportDev, whether a device's sub type and extended type call for a name dictionary query.
 */
package com.ixnezo.utils.dict;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.RFJdRemoterDev;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.RFSmartBoxDev;

class DictCareTypeHelper extends DevTypeHelper {

    private static DictCareTypeHelper mInstance;

    private DictCareTypeHelper() {
        // Registration happens in the constructor, so isSupportDev already answers correctly on
        // the first getmInstance call.
        setCommSupportTypes();
    }

    public static DictCareTypeHelper getmInstance() {
        if (mInstance == null) {
            mInstance = new DictCareTypeHelper();
        }
        return mInstance;
    }

    @Override
    public void setConfig() {

    }

    private void setCommSupportTypes() {
        int[] switchSubTypes = {SUB_TYPE_RF};
        // The extended-type table has one row per sub type; with one sub type there is one row,
        // holding one extended type.
        int[][] switchExtTypes = new int[1][];
        switchExtTypes[0] = new int[]{106};
        RFLHXSwitchDev lhxSwitch = new RFLHXSwitchDev(switchSubTypes, switchExtTypes, null);

        int[] remoterSubTypes = {SUB_TYPE_RF};
        int[][] remoterExtTypes = new int[1][];
        remoterExtTypes[0] = new int[]{117};
        RFJdRemoterDev jdRemoter = new RFJdRemoterDev(remoterSubTypes, remoterExtTypes, null);
        wuDevs.add(jdRemoter);
        int[] boxSubTypes = {SUB_TYPE_RF};
        int[][] boxExtTypes = new int[1][];
        boxExtTypes[0] = new int[]{114};
        RFSmartBoxDev smartBox = new RFSmartBoxDev(boxSubTypes, boxExtTypes, null);
        wuDevs.add(smartBox);
        wuDevs.add(lhxSwitch);
    }

    @Override
    public void initSupportDtype() {

    }
}
