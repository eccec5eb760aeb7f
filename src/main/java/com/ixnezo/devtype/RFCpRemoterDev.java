package com.ixnezo.devtype;

import java.util.ArrayList;

/** Base of the scene panel types whose keys have names (state CpScenePanel). */
public class RFCpRemoterDev extends RFSlaveDev {

    public RFCpRemoterDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFCpRemoterDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }
}
