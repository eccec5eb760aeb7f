/*
 * Extends the remoter type so that external type 117 maps to 58 and back, and labels its group as
 * a smart scene panel. Scene-panel key names are kept in the common dictionary, keyed by device id
 * and a 1-based key slot. restoreServerName reads those slots into the panel, and storeKeyName
 * writes them.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.dict.CommonDict;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFJdRemoterDev extends RFCpRemoterDev {
  public RFJdRemoterDev(int[] subTypes, ArrayList<String> propertyAry) {
    super(subTypes, propertyAry);
  }
  
  public RFJdRemoterDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
    super(subTypes, extTypes, propertyAry);
  }

  @Override
  public int exttype2DtType(int extType) {
    if(extType == 117) {
      return 58;
    }
    return super.exttype2DtType(extType);
  }

  @Override
  public int dttype2Exttype(int dtType) {
    if(dtType == 58){
      return 117;
    }
    return super.dttype2Exttype(dtType);
  }

  @Override
  public int getGroupNameRid() {
    return R.string.rf_smart_scene_panel;
  }

  @Override
  public int getGroupTitleRid() {
    return R.string.rf_smart_scene_panel;
  }


  /**
   * Replaces key_conf with one entry per key_num, reading dictionary slot i+1 for array index i. A
   * null or invalid panel, or a zero dst_id, leaves the panel untouched.
   */
  public void restoreServerName(long dst_id, CpScenePanel scene_panel){
    if(scene_panel == null || !scene_panel.isDataValid() || dst_id == 0) {
        return;
    }

    CpScenePanelKey[] key_names = new CpScenePanelKey[scene_panel.key_num];
    for (int i=0; i < scene_panel.key_num;i++){
      String sname = CommonDict.getName(dst_id, i+1);
      key_names[i] = new CpScenePanelKey(sname);
    }
    scene_panel.key_conf = key_names;
  }
  
  /**
   * A negative key number returns -1 without writing. Otherwise key 0 is stored in slot 1,
   * matching the +1 offset used by restoreServerName.
   */
  public int storeKeyName(long dst_id, int key_num, String key_name){
    //按键名称修改请求
    if(key_num < 0) {
      return -1;
    }
    return CommonDict.setName(dst_id, key_num+1, key_name);
  }
  
  @Override
  public String getWudevFaqUrl(DevInfo dev) {
    String[] urls = getArrFaqUrl();
    if (urls == null || urls.length < 44) {
      return null;
    }
    return urls[43];
  }
}
