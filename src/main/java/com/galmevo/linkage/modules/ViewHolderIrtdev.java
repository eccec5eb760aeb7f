/*
 * Lists the valid infrared keys of the given devices in a grid with single selection and stores
 * the chosen key in element 0 of export.setValue. setViewHolder binds the export item and installs
 * the click handler; setViewExtValue rebuilds the key list from the devices under "key.arr" and
 * restores the highlight. keyItemList and keyIdArr are filled in step, so one grid position
 * indexes both.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外按键选择的ViewHolder，按键只能单选。
 */
public class ViewHolderIrtdev extends GridKeyView{
	private LnkgConfigItemExport export;
	private int ir_id;
	private int setValue;
	private static final int DF_GRID_COLUMN_NUM = 4; //默认的列数
	public ViewHolderIrtdev(LayoutInflater inflater) {
		super(inflater);
	}

	private  List<Integer> keyIdArr = new ArrayList<Integer>(); //存储key的ID list。
	private  List<GridKeyView.KeyItem> keyItemList = new ArrayList<KeyItem>(); //存储key名称项的list。
	
	@Override
	public void setViewExtValue(Bundle bundle) {
		if (bundle != null) {
			ArrayList<Long> deviceSnList = (ArrayList<Long>) bundle
					.getSerializable("key.arr");
			if(!LnkgCustomUtils.isEmpty(deviceSnList)){
				// Both lists are cleared together so positions stay aligned with key ids.
				keyItemList.clear();
				keyIdArr.clear();
				for (Long sn : deviceSnList) {
					Slave slave = (Slave)UserManager.getObjBySn(sn, false);
					if(slave!=null && slave.rfdev!=null){
						if(slave.rfdev.dev_priv_data instanceof RfWukongInfo){
							RfWukongInfo dev_priv_data = (RfWukongInfo)slave.rfdev.dev_priv_data;
							if(dev_priv_data!=null && dev_priv_data.irt_state!=null && dev_priv_data.irt_state.key!=null){
								for (RFIrtKey irtkey : dev_priv_data.irt_state.key) {
									// Only valid keys are added, so a grid position counts valid
									// keys only.
									if(irtkey.valid){
										GridKeyView.KeyItem keyItem = new GridKeyView.KeyItem(irtkey.key_name);
										keyItemList.add(keyItem);
										keyIdArr.add(irtkey.id);
									}
								}
							}
						}
					}
				}
				
			}
			
			// Runs even when the serial list is empty; the lists then keep their contents from the
			// previous call.
			updataData(keyItemList);
			clearSelect();
			refresh();
			
			if(export!=null && export.range!=null && export.setValue!=null && export.setValue.size()>0){
				int setValue = export.setValue.get(0);
				// Highlights each key whose id equals the stored value, so repeated ids across
				// devices highlight several.
				for (int i = 0; i < keyIdArr.size(); i++) {
					if(setValue==keyIdArr.get(i)){
						setSelect(i, true);
					}
				}
			}
		}
	}

	@Override
	protected void setViewHolder(Object data, Context ctx, int isSelect,
			int dividerLayout) {
		this.export = (LnkgConfigItemExport) data;
		if(export!=null){
			setCommHolderTitle(export.title);
			setImvIsShow(dividerLayout);
			
			if(export!=null && export.range!=null && export.setValue!=null && export.setValue.size()>0){
				setItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(export.setValue!=null){
							// Clicking the selected key deselects it and stores -1; any other
							// click clears the grid first so only one key stays selected.
							if(getSelect(position)){
								setSelect(position, false);
								export.setValue.set(0, -1);
							}else{
								clearSelect();
								setSelect(position, true);
								// Key id in the low bits, ir_id shifted into the upper 16: id 5
								// with ir_id 2 gives 131077.
								setValue = keyIdArr.get(position) | (ir_id << 16);
								export.setValue.set(0, setValue);
							}
						}
					}
				});
				
			}
		}
	}

	
}
