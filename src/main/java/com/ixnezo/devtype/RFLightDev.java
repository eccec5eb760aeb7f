package com.ixnezo.devtype;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;

/** The RF light's state (RFLightState); the registry has no light type to make. */
public class RFLightDev {

    /** The light's state, or null when it is no light. */
    public static RFLightState getLightState(Slave light) {
        return RFLightState.getRFLightStateBySlave(light);
    }
}
