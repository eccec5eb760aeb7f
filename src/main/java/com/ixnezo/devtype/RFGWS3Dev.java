package com.ixnezo.devtype;

import com.galmevo.airplug.R;
import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

/** The S3 RF gateway (sub type 0x1e, ext type 3). */
public class RFGWS3Dev extends RFGWDev {

    public RFGWS3Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    /** The test is written in RFGWS4Dev. */
    public static boolean isRFGWS3Dev(DevInfo info) {
        return RFGWS4Dev.isRFGWS3Dev(info);
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.img_rf_gw_s3;
    }
}
