/*
 * Describes the S9 RF gateway device type. It inherits from the S3 gateway type and overrides the
 * icons, the FAQ entry and group support. It also turns gateway error items with types 10 to 13
 * into localized alarm text about network and power changes.
 */
package com.ixnezo.devtype;

import android.content.Context;

import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS9Dev extends RFGWS3Dev
{

    /**
     * These codes are matched against DevErrItem.err_type in getDevCommAlarmMsg. The disable and
     * enable pairs for network and power are the only codes that produce text.
     */
    private final static int TYPE_ERR_NETWORK_DISABLE = 10;
    private final static int TYPE_ERR_NETWORK_ENABLE = 11;
    private final static int TYPE_ERR_POWER_DISABLE = 12;
    private final static int TYPE_ERR_POWER_ENABLE = 13;

    public RFGWS9Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public String getWudevFaqUrl(DevInfo info)
    {
        String fUrls[] = this.getArrFaqUrl();
        // Entry 37 needs an array of at least 38 entries; otherwise null is returned.
        if( fUrls != null  && fUrls.length>= 38)
            return fUrls[37];
        return null;
    }
    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_gws91;
    }

    @Override
    public int getDevIconNewRid()
    {

        return R.drawable.dev_icon_s9;
    }

    @Override
    public int getDevIconRid()
    {

        return R.drawable.img_rf_gw_s3;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    /**
     * 警报消息
     */
    @Override
    public String getDevCommAlarmMsg(Context ctx, DevErrItem errItem)
    {
        StringBuffer sb = new StringBuffer();
        // A null context or error item gives an empty string rather than null. Any err_type
        // outside 10 to 13 also gives an empty string, because no case matches and nothing is
        // appended.
        if( null == ctx || null == errItem ){
            return sb.toString();
        }
        switch (errItem.err_type) {
            case TYPE_ERR_NETWORK_DISABLE:
                sb.append(ctx.getString(R.string.gw_vase_alarm_network_disable));
                break;
            case TYPE_ERR_NETWORK_ENABLE:
                sb.append(ctx.getString(R.string.gw_vase_alarm_network_enable));
                break;
            case TYPE_ERR_POWER_DISABLE:
                sb.append(ctx.getString(R.string.gw_vase_alarm_power_disable));
                break;
            case TYPE_ERR_POWER_ENABLE:
                sb.append(ctx.getString(R.string.gw_vase_alarm_power_enable));
                break;
        }
        return sb.toString();
    }

}
