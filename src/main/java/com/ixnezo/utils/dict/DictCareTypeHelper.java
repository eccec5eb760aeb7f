package com.ixnezo.utils.dict;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.RFJdRemoterDev;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.RFSmartBoxDev;

/**
 * Device types whose names are kept in the linkage dictionary. DictUpdateHelper queries a device's
 * name key only when its sub and ext types match one of these.
 */
class DictCareTypeHelper extends DevTypeHelper {

    private static DictCareTypeHelper mInstance;

    private DictCareTypeHelper() {
        setCommSupportTypes();
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static DictCareTypeHelper getmInstance() {
        if (mInstance == null) {
            mInstance = new DictCareTypeHelper();
        }
        return mInstance;
    }

    @Override
    public void setConfig() {

    }

    /**
     * All three entries share the first array {30}. Each differs only in its one-element second
     * array: 106, 117 or 114.
     */
    private void setCommSupportTypes() {
        int[] o2 = {SUB_TYPE_RF};
        int[][] e2 = new int[1][];
        e2[0] = new int[]{106};
        RFLHXSwitchDev info2 = new RFLHXSwitchDev(o2, e2, null);

        int[] o3 = {SUB_TYPE_RF};
        int[][] e3 = new int[1][];
        e3[0] = new int[]{117};
        RFJdRemoterDev info3 = new RFJdRemoterDev(o3, e3, null);
        wuDevs.add(info3);
        int[] o4 = {SUB_TYPE_RF};
        int[][] e4 = new int[1][];
        e4[0] = new int[]{114};
        RFSmartBoxDev info4 = new RFSmartBoxDev(o4, e4, null);
        wuDevs.add(info4);
        wuDevs.add(info2);
    }

    @Override
    public void initSupportDtype() {

    }
}
