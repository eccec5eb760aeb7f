/*
 * Describes a group of devices identified by serial numbers and resolves a group type from device
 * and sub-device type codes through the callback held by ShareData. The copy constructor shares
 * the source's dev_sn array. Both build methods then give the copy a freshly built array instead
 * of writing into the shared one, so the receiver stays unchanged. The build methods check each
 * serial against a DevInfo, while isEmptyGroup, isLogining and needToQuery read only dev_sn and
 * dev_cnt, where a first serial of 0 marks a group still logging in.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RFDevGroupInfo {

    public static final int SF_MAX_GROUP_NUM = 31;
    public byte group_id;
    public byte group_type;
    public byte dev_cnt;
    public boolean query_dev;
    public byte reserved;
    public String name;
    /**
     * dev_cnt and dev_sn are separate fields, and the build methods set both together whenever
     * they replace the array.
     */
    public long[] dev_sn;
    
    public static final int	RF_GPT_UNKNOWN = 0;
    public static final int	RF_GPT_LAMP	= 1;
    public static final int	RF_GPT_DOOR	= 2;
    public static final int	RF_GPT_MAGNET = 3;
    public static final int	RF_GPT_DHX_SWITCH =	4;

    public RFDevGroupInfo() {}


    /**
     * sub_dev_type_list is matched to dev_type_list by index. A missing entry means no sub types,
     * and the type is looked up with sub type 0. The first lookup that resolves decides the
     * result. Types whose sub types all fail are skipped. Returns RF_GPT_UNKNOWN (0) when nothing
     * resolves.
     */
    public static int getDevGroupType(ArrayList<Integer> dev_type_list, ArrayList<ArrayList<Integer>> sub_dev_type_list ) {
        int ret = RF_GPT_UNKNOWN;
        if(null != dev_type_list && dev_type_list.size() > 0) {
            for (int i = 0; i < dev_type_list.size(); i++) {
                int dev_type = dev_type_list.get(i);
                ArrayList<Integer> sub_dev_type_array = null;
                if(null != sub_dev_type_list && sub_dev_type_list.size() > i) {
                    sub_dev_type_array = sub_dev_type_list.get(i);
                }
                if(null != sub_dev_type_array && sub_dev_type_array.size() > 0) {
                    for(int sub_dev_type : sub_dev_type_array) {

                        WuDev realDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_type, sub_dev_type);
                        if(null != realDev) {
                            // Returning here and the break in the no-sub-type branch both stop the
                            // search at the first type that resolves.
                            return realDev.getGroupType();
                        }
                    }
                } else {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(dev_type, 0);
                    if(null != dev) {
                        ret = dev.getGroupType();
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static int getDevGroupType( HashMap<Integer, ArrayList<Integer>> devs ) {
        int ret = RF_GPT_UNKNOWN;
        if(null != devs && devs.size() > 0) {
            // HashMap iteration order is unspecified, so when several types resolve, which one
            // decides the result is not fixed.
            for(Map.Entry<Integer, ArrayList<Integer>> entry: devs.entrySet()) {
                int dev_type = entry.getKey();
                ArrayList<Integer> sub_dev_type_array = entry.getValue();

                if(null != sub_dev_type_array && sub_dev_type_array.size() > 0) {

                    for(int sub_dev_type: sub_dev_type_array) {
                        WuDev realDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_type, sub_dev_type);
                        if(null != realDev) {
                            return realDev.getGroupType();
                        }
                    }
                } else {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(dev_type, 0);
                    if(null != dev) {
                        ret = dev.getGroupType();
                        break;
                    }
                }

            }
        }
        return ret;
    }
    public RFDevGroupInfo(RFDevGroupInfo src) {
        this.group_id = src.group_id ;
        this.group_type = src.group_type ;
        this.dev_cnt = src.dev_cnt ;
        this.query_dev = src.query_dev ;
        this.reserved = src.reserved ;
        this.name = src.name ;
        // Only the array reference is copied, so changing dev_sn elements through the copy also
        // changes the source.
        this.dev_sn = src.dev_sn ;

    }



    public RFDevGroupInfo buildDisplayGroupInfo( @NonNull DevInfo devInfo) {
        RFDevGroupInfo ginfo = new RFDevGroupInfo(this);

        // A first serial of 0 is the logging-in state, so the copy is returned with its serials
        // untouched.
        if (ginfo.dev_sn == null || ginfo.dev_sn.length == 0 || ginfo.dev_sn[0] == 0)
            return ginfo;

        ArrayList<Long> dev_snList = new ArrayList<Long>();
        long[] dev_snArray = ginfo.dev_sn;
        for (long sn : dev_snArray) {
            if (devInfo.findObjBySn(sn) != null) {
                dev_snList.add(sn);
            }
        }

        // If devInfo knows none of the serials, the count becomes 0 and dev_sn null, so
        // isEmptyGroup is true for the result. Example: serials 11, 22, 33 with only 22 known give
        // dev_sn [22] and dev_cnt 1.
        if (dev_snList.size() <= 0) {
            ginfo.dev_cnt = 0;
            ginfo.dev_sn = null;
            return ginfo;
        }

        dev_snArray = new long[dev_snList.size()];
        for (int i = 0; i < dev_snList.size(); i++) {
            dev_snArray[i] = dev_snList.get(i);
        }
        ginfo.dev_cnt = (byte) dev_snList.size();
        ginfo.dev_sn = dev_snArray;
        return ginfo;
    }

    public RFDevGroupInfo buildRealGroupInfo( @NonNull DevInfo devInfo) {
        RFDevGroupInfo ginfo = new RFDevGroupInfo(this);
        if (ginfo.dev_sn == null || ginfo.dev_sn.length == 0)
            return ginfo;

        ArrayList<Long> realDevSnList = new ArrayList<Long>();

        long[] dev_snArray = ginfo.dev_sn;
        for (long sn : dev_snArray) {
            // The lookup result is cast to Slave, so a found object of another type throws
            // ClassCastException.
            Slave obj = (Slave) devInfo.findObjBySn(sn);
            if (obj != null) {
                RFLightState rfLightState = RFLightState.getRFLightStateBySlave(obj);
                // An advanced light is replaced by its advanceSns: serial 5 with advanceSns 7 and
                // 8, followed by a plain serial 9, gives 7, 8, 9 and dev_cnt 3.
                if (rfLightState != null && rfLightState.isAdvLight()) {
                    realDevSnList.addAll(rfLightState.advanceSns);
                } else {
                    realDevSnList.add(sn);
                }
            }
        }

        // Unlike buildDisplayGroupInfo, when no serial is found the copy keeps the original
        // serials and count.
        if (realDevSnList.size() > 0) {
            dev_snArray = new long[realDevSnList.size()];
            for (int i = 0; i < realDevSnList.size(); i++) {
                dev_snArray[i] = realDevSnList.get(i);
            }
            ginfo.dev_cnt = (byte) realDevSnList.size();
            ginfo.dev_sn = dev_snArray;
        }

        return ginfo;
    }

    public boolean isEmptyGroup() {
        return null== dev_sn || dev_sn.length==0 || dev_cnt ==0;
    }

    /**
     *  dev_sn首项为0时视为登录中
     * @return
     */
    public boolean isLogining() {
        return !isEmptyGroup() && dev_sn[0] == 0;
    }

    public boolean needToQuery() {
        // A group not marked query_dev needs a query whatever its serials are.
        if(!query_dev) {
            return true;
        }
        if(null != dev_sn && dev_sn.length > 0 ) {
            if(dev_sn[0] == 0) {
                return false;
            }
        } else if(0 == dev_cnt) {
            return false;
        }
        return true;
    }
}
