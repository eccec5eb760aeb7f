package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

public class RFJdWunengDev extends RfWunengDev {
  public RFJdWunengDev(int[] baseParams, ArrayList<String> featureNameList){
    super(baseParams, featureNameList);
  }
  
  public RFJdWunengDev(int[] baseParams, int[][] convertParams, ArrayList<String> featureNameList){
    super(baseParams, convertParams, featureNameList);
  }
  
  @Override
  public String getWudevFaqUrl(DevInfo dev) {
    String[] urls = getArrFaqUrl();
    // Entry 44 is this type's FAQ link. A null array or fewer than 45 entries gives null.
    if (urls == null || urls.length < 45) {
      return null;
    }
    return urls[44];
  }
}
