package com.ixnezo.devtype;

import java.util.ArrayList;

/** The smart switch box (ext type 114; state KndSmartBoxInfo). */
public class RFSmartBoxDev extends RFSlaveDev {

    public RFSmartBoxDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }
}
