package com.ixnezo.devtype;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;

/** The RF light (state RFLightState); lights form lamp groups. */
public class RFLightDev extends RFSlaveDev {

    public RFLightDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFLightDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public int getGroupType() {
        return RFDevGroupInfo.RF_GPT_LAMP;
    }

    /** The light's state, or null when it is no light. */
    public static RFLightState getLightState(Slave light) {
        return RFLightState.getRFLightStateBySlave(light);
    }

    /** The state of the light with this sn. */
    public static RFLightState getLightState(long sn) {
        Obj obj = UserManager.sharedUserManager().findObjBySn(sn);
        return obj instanceof Slave ? getLightState((Slave) obj) : null;
    }
}
