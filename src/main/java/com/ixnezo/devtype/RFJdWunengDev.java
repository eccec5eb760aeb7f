/*
 * Keeps all of its parent's behaviour except the FAQ link. The link is entry 44 of the FAQ URL
 * array, or null when the array is missing or has fewer than 45 entries.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

public class RFJdWunengDev extends RfWunengDev {
  public RFJdWunengDev(int[] subTypes, ArrayList<String> propertyAry){
    super(subTypes, propertyAry);
  }
  
  public RFJdWunengDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry){
    super(subTypes, extTypes, propertyAry);
  }
  
  @Override
  public String getWudevFaqUrl(DevInfo dev) {
    String[] urls = getArrFaqUrl();
    if (urls == null || urls.length < 45) {
      return null;
    }
    return urls[44];
  }
}
