/*
 * Shows one linkage setting row where the user picks which branches of a multi-branch switch are
 * selected, kept as a bitmask in element 0 of export.setValue. setViewHolder must run first to
 * bind the export item and context. setViewExtValue then reads device serial numbers from the
 * bundle under "key.arr", takes the branch count from the largest group_num, sizes the horizontal
 * list and installs an adapter with one circle per branch. Per-branch clicks and the select-all
 * click both rewrite the same mask and update the select-all display.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;

public class ViewHolderDhx extends CommViewHolder {
	public RelativeLayout rlAllSelect;
	public ImageView imvAllSelect;
	public TextView txvAllSelect;
	public RelativeLayout llContainer;
	public HorizontalListView mHorizontalListView;
	
	/**
	 * Shared by the adapter and all click listeners; in element 0 of setValue, bit i set means
	 * branch i+1 is selected.
	 */
	public LnkgConfigItemExport export;
	public Context ctx;
	
	public ViewHolderDhx(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_dhx, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
		
		rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
		imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
		txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
		llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
		mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
	}
	
	// 取所有设备中最大的支路数量，没有时默认为3路
	private int getDhxPath(ArrayList<Long> deviceSnList) {
		// Starts at 0 so the fallback of 3 applies when no device reports a positive group_num;
		// devices with group_num 2 and 4 give 4.
		int dhxPath = 0;
		if(!LnkgCustomUtils.isEmpty(deviceSnList)){
			for (Long sn : deviceSnList) {
				Slave slave = (Slave)UserManager.getObjBySn(sn, false);
				if(slave!=null && slave.rfdev!=null){
					if(slave.rfdev.dev_priv_data instanceof RFSwitchStat){
						RFSwitchStat dev_priv_data = (RFSwitchStat)slave.rfdev.dev_priv_data;
						if(dev_priv_data!=null){
							if(dev_priv_data.group_num > dhxPath){
								dhxPath = dev_priv_data.group_num;
							}
						}
					}
				}
			}
		}
		
		if(dhxPath<=0){
			dhxPath = 3;
		}
		return dhxPath;
	}
	
	@Override
	public void setViewHolder(Object data, Context ctx, int isSelct,
			int dividerLayout) {
		this.export = (LnkgConfigItemExport) data;
		this.ctx = ctx;
		if(export!=null){
			setCommHolderTitle(export.title);
			setImvIsShow(dividerLayout);
		}
	}
	
	@Override
	public void setViewExtValue(Bundle bundle) {
		// export is dereferenced without a null check, so setViewHolder must already have bound a
		// non-null item.
		if(bundle!=null && export.range!=null && export.setValue!=null && export.setValue.size()>0){
			ArrayList<Long> deviceSnList = (ArrayList<Long>) bundle.getSerializable("key.arr");
			final int dhxPath = getDhxPath(deviceSnList);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// ctx must be an Activity, since its window manager supplies the screen width read
			// into dm.widthPixels.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int smallWidth = ctx.getResources().getDimensionPixelSize(R.dimen.control_width_small);
			
			// With one branch the select-all control is hidden and a single small-width circle is
			// centred.
			if(dhxPath<=1){
				rlAllSelect.setVisibility(View.GONE);
				
				//计算开关的图标宽度
				params.width = smallWidth;
				params.addRule(RelativeLayout.CENTER_IN_PARENT);//RelativeLayout居中显示
				mHorizontalListView.setLayoutParams(params);
				
			}else{
				// Shrinks the list only while it leaves one smallWidth of screen spare: with
				// smallWidth 100 and a 1080 screen, 4 branches give width 400, while 11 branches
				// (1100, not below 980) keep MATCH_PARENT and scroll.
				if (dhxPath*smallWidth < (dm.widthPixels-smallWidth)) {
					params.width = dhxPath*smallWidth;
				}
				
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//设置RelativeLayout靠左显示
				mHorizontalListView.setLayoutParams(params);
				
				rlAllSelect.setVisibility(View.VISIBLE);
				llContainer.setVisibility(View.VISIBLE);
				
				mHorizontalListView.setLayoutParams(params);
				if (export.setValue!=null && export.setValue.size()>0) {
					// Clears bits at or above the branch count before select-all is evaluated;
					// with 3 branches, 0b11110 becomes 0b110.
					export.setValue.set(0, initSelectValue(dhxPath,export.setValue.get(0)) );
					if (isSelectAll(dhxPath,export.setValue.get(0))) {
						imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(ctx.getString(R.string.dev_all_unselect));
					} else {
						imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(ctx.getString(R.string.dev_all_select));
					}
				}
			}
			
			final DhxAdapter adapter = new DhxAdapter(dhxPath);
			mHorizontalListView.setAdapter(adapter);
			
			imvAllSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (export.setValue!=null && export.setValue.size()>0) {
						// Flips the whole selection: all selected becomes 0, otherwise the low
						// dhxPath bits are set.
						export.setValue.set(0, setSelectValue(dhxPath,export.setValue.get(0),isSelectAll(dhxPath,export.setValue.get(0))) );
						if (isSelectAll(dhxPath,export.setValue.get(0))) {
							imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
							txvAllSelect.setText(ctx.getString(R.string.dev_all_unselect));
						} else {
							imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
							txvAllSelect.setText(ctx.getString(R.string.dev_all_select));
						}
						// Redraws every circle from the new mask, since the circles read their
						// state only in getView.
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	//-------------------------------------HorizontalListView的adapter-----------------------------------------------
	class DhxAdapter extends BaseAdapter {
		/**
		 * Number of circles, equal to the branch count.
		 */
		int dhxPath = 0;

		public DhxAdapter(int dhxPath) {
			this.dhxPath = dhxPath;
		}

		@Override
		public int getCount() {
			return dhxPath;
		}

		@Override
		public Object getItem(int i) {
			// Items are just their positions; selection state comes from the mask, not from the
			// item.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			LayoutInflater layoutInflater = LayoutInflater.from(viewGroup
					.getContext());
			ViewHodler viewHodler;

			// Recycled rows reuse the holder stored in the view tag instead of inflating again.
			if (convertView == null) {
				viewHodler = new ViewHodler(layoutInflater);
				convertView = viewHodler.itemRoot;
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			// Labels are 1-based: position 0 shows "1" and maps to bit 0.
			viewHodler.txvName.setText((position + 1) + "");
			if (export.setValue!=null && export.setValue.size()>0) {
				if (isSelect(position,export.setValue.get(0))) {
					viewHodler.imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
				} else {
					viewHodler.imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
				}
			}
			
			// Re-attached on every getView because a recycled holder may have served another
			// position.
			viewHodler.setOnClick(position, dhxPath, viewGroup);
			return convertView;
		}

	}

	class ViewHodler {

		private View itemRoot;
		private ImageView imgDev;
		private TextView txvName;

		public ViewHodler(LayoutInflater inflater) {

			itemRoot = inflater.inflate(R.layout.layout_linkage_dhx_select_item,
					null);
			// This circle uses the id imv_all_select inside the per-branch item layout, separate
			// from the row's select-all view.
			imgDev = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
			txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
		}

		/**
		 * Flips only the clicked bit and updates this circle plus the select-all display, without
		 * notifying the adapter.
		 */
		public void setOnClick(final int position, final int dhxPath, final ViewGroup viewGroup) {
			imgDev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (export.setValue!=null && export.setValue.size()>0) {
						if (isSelect(position,export.setValue.get(0))) {
							export.setValue.set(0, setIndexNone(position,export.setValue.get(0)) );
							imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						} else {
							export.setValue.set(0, setIndexSelect(position,export.setValue.get(0)) );
							imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						}
						if (isSelectAll(dhxPath,export.setValue.get(0))) {
							imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
							txvAllSelect.setText(viewGroup.getContext().getString(R.string.dev_all_unselect));
						} else {
							imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
							txvAllSelect.setText(viewGroup.getContext().getString(R.string.dev_all_select));
						}
					}
				}
			});
		}
	}
	//-------------------------------------HorizontalListView的adapter-----------------------------------------------
	
	//多路所有的状态 初始值
	private int initSelectValue(int dhxPath, int value) {
		// 2^dhxPath - 1 is a mask of the low dhxPath bits; for 3 branches it is 7.
		return (value & ((int)Math.pow(2, dhxPath) - 1));
	}

	//判断是否全部选中
	private boolean isSelectAll(int dhxPath, int value) {
		boolean isSelect = false;
		// Returns false at the first clear bit among the low dhxPath bits; 0b101 with 3 branches
		// fails at bit 1. With dhxPath 0 the loop is empty and the result is true.
		for (int i = 0; i < dhxPath; i++) {
			if ((value & (1 << i)) == 0) {
				return isSelect;
			}
		}
		
		isSelect = true;
		
		return isSelect;
	}
	
	private int setSelectValue(int dhxPath, int value, boolean isSelect) {
		// isSelect is the current all-selected state: when true the whole value, higher bits
		// included, becomes 0; otherwise the low bits are ORed in and other bits are kept.
		if (isSelect) {
			value = 0;
		} else {
			for (int i = 0; i < dhxPath; i++) {
				value  |= (1 << i);
			}
		}
		return value;
	}

	private boolean isSelect(int index, int value) {
		// Tests one bit: index 2 with value 4 is selected.
		if ((value & (1 << index)) != 0) {
			return true;
		} else {
			return false;
		}
	}

	private int setIndexSelect(int index, int value) {
		// Sets one bit: index 1 in 0b100 gives 0b110.
		return (value |= (1 << index));
	}

	private int setIndexNone(int index, int value) {
		// Clears one bit: index 1 in 0b111 gives 0b101.
		return (value &= (~(1 << index)));
	}

}
