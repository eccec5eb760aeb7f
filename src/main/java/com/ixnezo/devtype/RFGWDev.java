package com.ixnezo.devtype;

import java.util.ArrayList;

/** Base of the RF gateway types. */
public class RFGWDev extends WuDev {

    public RFGWDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFGWDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }
}
