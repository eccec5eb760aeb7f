/*
 * Builds a list of linkage modules grouped under category headers (custom, safety, environment,
 * timer, other) and shows it in an expandable swipe list topped by an animated header.
 * getTotalModles pulls every module from LinkageManager, getTypeModules sorts each one by the
 * device type of its prime trigger, getLnkModuleItem turns it into a display item that records its
 * icon, device and whether it is editable, and assort reorders each category. moduleTypes and
 * TotalModules are filled in place and handed to ModuleItemAdapter, so a reload followed by
 * notifyDataSetChanged refreshes the list. Reloads happen in onCreate before initListView, in
 * onResume, and on several callback events. Tapping a module opens SetModulesTrigerActivity with
 * the activity's shared Extras bundle.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.ArrayList;
import java.util.List;

public class ModulesListNewActivity extends BaseActivity {

	/**
	 * Read from the "hasHeader" extra. When true, the title and back button are hidden, back moves
	 * the task to the background, and the rules broadcast may be sent.
	 */
	private boolean hasHeader = true;
	private SwipeListView mSwipeListView = null;
	private ModuleItemAdapter adpter;

	// 用于标识父孩子关系
	private List<LnkModuleType> moduleTypes = new ArrayList<LnkModuleType>();
	/**
	 * Kept parallel to moduleTypes: TotalModules.get(i) holds the children of moduleTypes.get(i).
	 * The adapter is built with these same two list objects, so they are cleared and refilled
	 * rather than reassigned.
	 */
	private List<List<LnkModuleItem>> TotalModules = new ArrayList<List<LnkModuleItem>>();

	/**
	 * The custom group has no module list of its own. It is always added with an empty child list,
	 * and tapping its bar opens the custom linkage page.
	 */
	private LnkModuleType moduleCustomType = LnkModuleType.CreateCustomType();

	private LnkModuleType moduleSafeType = LnkModuleType.CreateSafeType();
	private List<LnkModuleItem> moduleSafes = new ArrayList<LnkModuleItem>();

	private LnkModuleType moduleEnvType = LnkModuleType.CreateEnvType();
	private List<LnkModuleItem> moduleEnvs = new ArrayList<LnkModuleItem>();

	private LnkModuleType moduleTimerType = LnkModuleType.CreateTimerType();
	private List<LnkModuleItem> moduleTimers = new ArrayList<LnkModuleItem>();

	private LnkModuleType moduleOtherType = LnkModuleType.CreateOtherType();
	private List<LnkModuleItem> moduleOthers = new ArrayList<LnkModuleItem>();
	
	/**
	 * Replaced on each getTotalModles call before the modules are sorted. getLnkModuleItem checks
	 * trigger and executive device types against it to decide editAble.
	 */
	private ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
	private boolean isCreate = true;
	private View header;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private BitmapUtils bitmapUtil;
	private boolean isFristShowDialog = true;
	
	// 是否由点击添加按钮进入
	private boolean mIsFromClickAdd = false;
	/**
	 * Never null after initExtras. The same bundle is passed to the share page and has moduleId
	 * and the flags written into it on each module tap.
	 */
	private Bundle Extras;

	/**
	 * Groups items that have the same device next to each other, then moves editable items ahead
	 * of non-editable ones, keeping their relative order within each part. The first pass changes
	 * the passed list in place. When the list is non-empty, a new list is returned; otherwise the
	 * argument is returned as is.
	 */
	private List<LnkModuleItem> assort(List<LnkModuleItem> datas) {

		if (!LnkgCustomUtils.isEmpty(datas)) {

			// For each position, the first later item with the same device moves to just after it.
			// Example with devices [A,B,A,C,B]: i=0 moves the second A to index 1, giving
			// [A,A,B,C,B]; i=2 moves the last B, giving [A,A,B,B,C]. Items with a null device are
			// never used as a target.
			for( int i = 0; i < datas.size()-1; ++i ) {

				LnkModuleItem target = datas.get( i );
                for( int j = i+1; j < datas.size(); ++j ) {
					LnkModuleItem item = datas.get( j );
					if( target.device != null && target.device.equals( item.device) ) {

						datas.remove( j );
						datas.add( i+1, item );
                        break;
					}
				}

			}

			// A stable split: editable items in their grouped order, then non-editable items in
			// theirs.
			List<LnkModuleItem> edAble = new ArrayList<>();
			List<LnkModuleItem> edDisable = new ArrayList<>();
			List<LnkModuleItem> data = new ArrayList<>();
			for( int i = 0; i < datas.size(); ++i ) {
				LnkModuleItem item = datas.get( i );
				if( item.editAble ) {
					edAble.add( item );
				} else {
					edDisable.add( item );
				}
			}

			data.addAll( edAble );
			data.addAll( edDisable );
			datas = data;
		}
		return datas;
	}

	/**
	 * Sends the broadcast only when rules exist and the page has a header. Nothing is sent to say
	 * there are no rules.
	 */
	private void checkBroadcastRules() {
		if (LnkgCustomUtils.hasExistRules() && hasHeader) {
			final Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", true);
			sendBroadcast(intent);
		}
	}

	/**
	 * Builds the display item for one module. index is the prime trigger index from getTypeModules
	 * and may be -1. It selects the icon and device and the first trigger checked for editability.
	 */
	@NonNull
	private LnkModuleItem getLnkModuleItem(LnkgModuleExport lnkgModule, int index) {
		LnkModuleItem lnkModule = new LnkModuleItem();
		lnkModule.id = lnkgModule.module_id;

		// Uses the if-image at index, with a negative index clamped to 0. Example: index -1 with
		// two if-images passes size > -1 and shows image 0.
		if (lnkgModule.if_image != null && lnkgModule.if_image.size() > 0
				&& lnkgModule.if_image.size() > index) {
			if (index <= -1) {
				index = 0;
			}
			lnkModule.iconPath = lnkgModule.if_image.get(index);
		} else {
			if (lnkgModule.then_image != null
					&& lnkgModule.then_image.size() > 0) {
				lnkModule.iconPath = lnkgModule.then_image.get(0);
			}
			// With no usable if-image, the first then-image (if any) is shown, and index resets to
			// 0. Example: index 1 with a single if-image takes the device from trigger 0. After
			// this block, index is never negative.
			index = 0;
		}

		if (lnkgModule.triggers != null && lnkgModule.triggers.size() > index) {
			lnkModule.device = lnkgModule.triggers.get(index).device;
		}

		lnkModule.name = lnkgModule.module_name;

		// Triggers before index are not checked. Each trigger from index on must either use the
		// "link_server" device or match an available device type; the first that does neither
		// marks the item not editable and returns early, skipping the executive check.
		if (lnkgModule.triggers != null) {
			for (int i = index; i < lnkgModule.triggers.size(); ++i) {
				boolean belongTimer = lnkgModule.triggers.get(i).device.equals("link_server");
				boolean hasBelongDev = LnkModuleUtils.isHasDevByTypes(devList, lnkgModule.triggers.get(i).deviceTypes,true);
				if( !(belongTimer || hasBelongDev) ) {
					lnkModule.editAble = false;
					break;
				}
			}

			if (!lnkModule.editAble)
				return lnkModule;
		}

		// If at least one executive has a matching available device, the item is editable; if none
		// does, it is not. When executives is null, editAble keeps whatever the trigger check
		// left.
		if (lnkgModule.executives != null) {
			int i = 0;
			for (i = 0; i < lnkgModule.executives.size(); ++i) {
				if (LnkModuleUtils.isHasDevByTypes(devList, lnkgModule.executives.get(i).deviceTypes, false)) {
					lnkModule.editAble = true;
					break;
				}
			}
			if (i >= lnkgModule.executives.size())
				lnkModule.editAble = false;
		}
		return lnkModule;
	}

	/**
	 * Rebuilds both group lists from scratch. Groups are always added in the order custom (when
	 * supported), safety, environment, timer, other, and initListView's expand loop and the
	 * adapter's positions depend on that order.
	 */
	private void getTotalModles() {
		Log.Activity.d("getTotalModles    -------------start----------------");
		moduleTypes.clear();
		TotalModules.clear();
		ArrayList<LnkgModuleExport> allModules = LinkageManager.getInstance()
				.getModuels();
		// The lists have already been cleared here, so a null module set leaves them empty and the
		// adapter is not notified.
		if (allModules == null) {
			return;
		}

		// Must run before getTypeModules, because getLnkModuleItem reads devList while the modules
		// are sorted.
		devList = LnkModuleUtils.getAllDevInfoVirtual();

		getTypeModules(allModules);

		// The custom group is pushed with its own empty child list so the two lists stay the same
		// length.
		if (Config.getInstance().is_support_custom_linkage) {
			moduleTypes.add(moduleCustomType);
			TotalModules.add(new ArrayList<LnkModuleItem>());
		}

		// 安防模块
		moduleTypes.add(moduleSafeType);
		TotalModules.add(assort(moduleSafes));

		// 环境模块
		moduleTypes.add(moduleEnvType);
		TotalModules.add(assort(moduleEnvs));

		// 时间模块
		moduleTypes.add(moduleTimerType);
		TotalModules.add(assort(moduleTimers));

		// 其他模块
		moduleTypes.add(moduleOtherType);
		TotalModules.add(assort(moduleOthers));

		checkBroadcastRules();

		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
		Log.Activity.d("getTotalModles     ------------end-----------------");
	}

	/**
	 * Each module goes into exactly one category, or none. A null module is skipped. A module with
	 * no valid prime trigger goes to others, a "link_server" trigger goes to timers, and otherwise
	 * the category follows the trigger device type's getLnkgModuleType.
	 */
	private void getTypeModules(List<LnkgModuleExport> allModules) {
		moduleSafes.clear();
		moduleEnvs.clear();
		moduleTimers.clear();
		moduleOthers.clear();

		if (!LnkgCustomUtils.isEmpty(allModules)) {
			for (LnkgModuleExport lnkgModule : allModules) {
				if (lnkgModule == null) {
					continue;
				}
				LnkgModuleConfigExport config = null;
				// The item is built with the raw index even when it is -1 or out of range;
				// getLnkModuleItem falls back to position 0 in those cases.
				int index = lnkgModule.primeTriggerIndex();
				if (index > -1 && lnkgModule.triggers != null
						&& lnkgModule.triggers.size() > index) {
					config = lnkgModule.triggers.get(index);

				}

				LnkModuleItem lnkModule = getLnkModuleItem(lnkgModule, index);

				if (config == null) {
					moduleOthers.add(lnkModule);
					continue;
				}

				if (config.device.equals("link_server")) {
					if (lnkModule != null)
						moduleTimers.add(lnkModule);
					continue;
				}

				// If no type class is found for the trigger's device types, the module is left out
				// of every category.
				WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(
						config.deviceTypes);
				if (devType != null) {
					switch (devType.getLnkgModuleType()) {
					case LnkModuleType.TYPE_SAFE:
						moduleSafes.add(lnkModule);
						break;
					case LnkModuleType.TYPE_ENV:
						moduleEnvs.add(lnkModule);
						break;
					case LnkModuleType.TYPE_OTHER:
						moduleOthers.add(lnkModule);
						break;
					// Other type values, such as custom or timer, also drop the module, so it is
					// not shown.
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Missing extras leave hasHeader and isCreate true and mIsFromClickAdd false.
	 */
	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			hasHeader = Extras.getBoolean("hasHeader", true);
			isCreate = Extras.getBoolean("isCreate", true);
			mIsFromClickAdd = Extras.getBoolean("is_click_add", false);
		} else {
			// An empty bundle so later putInt and putBoolean calls on Extras have a target.
			Extras = new Bundle();
		}
	}

	/**
	 * Only groups that exist when this runs are expanded; a later reload that adds groups does not
	 * expand them here.
	 */
	private void initListView() {
		adpter = new ModuleItemAdapter(this, moduleTypes, TotalModules);
		adpter.setSwipeListView(mSwipeListView);
		mSwipeListView.setAdapter(adpter);
		
		// Expands every group present at this moment: those getTotalModles filled in onCreate;
		// onResume fills them again.
		if( adpter != null ) {
			for( int i =0;i< moduleTypes.size(); ++i ) {
				mSwipeListView.expandGroup( i );
			}
		}
	}

	private void sendUpdateFamilyBroadcast(int eventId, int fail) {
		final Intent intent = new Intent("broadcast_intent_action_update_family");

		intent.putExtra("EventId", eventId);
		intent.putExtra("ErrNo", fail);

		sendBroadcast(intent);
	}

	/**
	 * The title and back button are shown only when the page has no header.
	 */
	private void setTitleViewsVisibility() {
		if (!hasHeader) {
			setTitleVisibility(true);
			setBackButtonVisibility(true);
		} else {
			setTitleVisibility(false);
			setBackButtonVisibility(false);
		}
	}

	/**
	 * Events 4, 2101, 2102, 2105 and 2107 reload the modules. The 2101, 2102 and 2105 cases first
	 * check the rules broadcast, then fall through the reload into the family-update broadcast,
	 * which 2107 and 2118 also send. Event 2133 only shows a toast.
	 */
	@Override
	protected void CallbackHandler(int event, int command, int fail) {
		super.CallbackHandler(event, command, fail);

		Log.Activity.d("xxxddd linkage mode event = " + event);
		switch (event) {
		case 4:
			getTotalModles();
			break;
		case 2101:
		case 2102:
		case 2105:
			checkBroadcastRules();
			// fall through
		case 2107:
			getTotalModles();
			// fall through
		case 2118:
			sendUpdateFamilyBroadcast(event, fail);
			break;
		case 2133:
			AlertToast.showAlert(this,
					getString(R.string.linage_scanqr_nolink_server));
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the share group page with the shared Extras bundle and then closes this page.
	 */
	protected void addTitleBtn() {
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showPage(ModulesListNewActivity.this,
						LinkageShareGroupActivity.class, ModulesListNewActivity.this.Extras);
				finish();
			}

		});
	}

	/**
	 * The three header images are multiplied with white at decreasing strength (60, 40, 20), so
	 * they fade from first to last. The refresh handler toggles their visibility.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
		header = getLayoutInflater().inflate(
				R.layout.linkage_module_header_view, null);
		img1 = (ImageView) header.findViewById(R.id.img_1);
		img2 = (ImageView) header.findViewById(R.id.img_2);
		img3 = (ImageView) header.findViewById(R.id.img_3);
		img1.setColorFilter(getResources().getColor(R.color.white_60),
				PorterDuff.Mode.MULTIPLY);
		img2.setColorFilter(getResources().getColor(R.color.white_40),
				PorterDuff.Mode.MULTIPLY);
		img3.setColorFilter(getResources().getColor(R.color.white_20),
				PorterDuff.Mode.MULTIPLY);

		mSwipeListView.addHeaderView(header);
		// Starts the ticks that drive refreshAnimHandler. onDestroy stops them.
		mCountDownTimer.startSecondTimer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtras();
		bitmapUtil = BitmapUtils.getInstance(this);
		setContentView(R.layout.layout_main_dev_list_fragment);
		setTitleViewsVisibility();
		setTitle(getString(R.string.linage_newlink_title));
		getTotalModles();
		initListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; repeats from a held key go to the superclass. A
		// page with a header is moved to the background instead of being finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (hasHeader) {
				gotoBackground();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTotalModles();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// the header's animation ends with the page
		mCountDownTimer.stop();
		super.onDestroy();
	}

	/**
	 * Shows moduleTypes as group rows and the LnkModuleItem lists as child rows, reusing row views
	 * through holders kept in the view tags.
	 */
	class ModuleItemAdapter extends
			BaseSwipeAdapter<LnkModuleType, LnkModuleItem> {

		protected ModuleItemAdapter(Context context,
				List<LnkModuleType> groupList,
				List<List<LnkModuleItem>> childList) {
			super(context, groupList, childList);
		}

		/**
		 * Listeners are set again on each bind, so they capture the groupInfo and groupPosition of
		 * the current row.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(parent.getContext());

			final LnkModuleType groupInfo = mGroupList.get(groupPosition);

			GroupHolderView holder;
			if (convertView == null) {
				holder = new GroupHolderView(inflater, parent.getContext());
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			} else {
				holder = (GroupHolderView) convertView.getTag();
			}

			if (groupInfo != null) {

				holder.btnDevIcon.setVisibility(View.VISIBLE);
				holder.btnDevIcon.setColors(groupInfo.iconColor,
						groupInfo.iconColor);
				holder.btnDevIcon.setImageRid(groupInfo.icon);
				holder.txvName.setText(getString(groupInfo.nameId));

				// 自定义联动特别处理
				if (groupInfo.typeId == LnkModuleType.TYPE_CUSTOM) {
					holder.rightImg.setVisibility(View.GONE);
					holder.imgArrow.setVisibility(View.VISIBLE);
				} else {
					holder.rightImg.setVisibility(View.VISIBLE);
					holder.imgArrow.setVisibility(View.GONE);
				}
			}

			// The right-side image is tinted with the main color only when the group is expanded
			// and has children; an expanded empty group keeps the label color.
			if (isExpanded && getChildrenCount(groupPosition) > 0) {
				holder.rightImg.setColorFilter(parent.getResources().getColor(
						R.color.main_color));
			} else {
				holder.rightImg.setColorFilter(parent.getResources().getColor(
						R.color.label_icon_color));
			}

			// The custom group opens the custom linkage page only when LinkageManager reports
			// READY_OK, passing the add action and the click-add flag; any other group's bar
			// toggles its expansion.
			holder.linBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if (mSwipeListView != null) {
							if (groupInfo.typeId == LnkModuleType.TYPE_CUSTOM) {
							// 自定义联动进入主页
								if (LinkageManager.getInstance().isLinkageReady() != LinkageManager.READY_OK) {
									AlertToast.showAlert(ModulesListNewActivity.this, getString(R.string.cuslink_not_ready));
								} else {
									Bundle bundle = new Bundle();
									bundle.putByte("action", CommonData.CUSTOM_LINK_ACTION_ADD);
									bundle.putBoolean("is_click_add", mIsFromClickAdd);
									UIHelper.gotoCustomLnkgActivity( ModulesListNewActivity.this, bundle );
								}
							} else {
								if (mSwipeListView.isGroupExpanded(groupPosition))
									mSwipeListView.collapseGroup(groupPosition);
								else
									mSwipeListView.expandGroup(groupPosition);
							}
						}
					}
				});

			return convertView;
		}

		/**
		 * The checks run in order: manifest error or downloading stops with a toast; then a
		 * non-editable manager gives a connection-failure toast; then only a found module whose
		 * ability is ALL opens the trigger page. The item's editAble flag affects only the row's
		 * colors and is not checked here.
		 */
		private void setModuleBarClick(ChildHolderView holder, final LnkModuleItem lnkModule) {

			holder.llRootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if( lnkModule != null ) {
						if (LinkageManager.getInstance().isLinkageReady() == LinkageManager.READY_MAINFEST_ERR) {
							AlertToast.showAlert(ModulesListNewActivity.this, getString(R.string.linage_app_version_low_tip)
									.replace("[@]",	getString(R.string.app_name)));
							return;

						} else if (LinkageManager.getInstance().isLinkageReady() == LinkageManager.READY_DOWNLOADING) {
							AlertToast.showAlert(ModulesListNewActivity.this, getString(R.string.cuslink_not_ready));
							return;
						}
						LnkgModuleExport module = LinkageManager.getInstance().getModule( lnkModule.id );
						if (LinkageManager.getInstance().isModuleEditable() == false) {
							AlertToast.showAlert(ModulesListNewActivity.this, getString(R.string.err_connection_fail));
						} else  if( module != null && module.getAbility() == LnkgModuleExport.ABILITY.ALL ){
							// Writes into the activity's own Extras bundle rather than a copy, so
							// moduleId and the flags stay in it for later taps and for the share
							// page.
							Bundle extra = ModulesListNewActivity.this.Extras;
							extra.putInt("moduleId", lnkModule.id);
							extra.putBoolean("isCreate", isCreate);
							extra.putBoolean("is_click_add", mIsFromClickAdd);
							UIHelper.showPage(ModulesListNewActivity.this, SetModulesTrigerActivity.class, extra);
						} else {
							AlertToast.showAlert(ModulesListNewActivity.this, getString(R.string.linage_app_version_low_tip)
									.replace("[@]",	getString(R.string.app_name)));
						}
					}
				}
			});
		}

		/**
		 * The group's iconColor tints the icon of editable items; non-editable items are drawn in
		 * fixed greys.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater
					.from(parent.getContext());

			ChildHolderView holder;
			if (convertView == null) {
				holder = new ChildHolderView(inflater);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			} else {
				holder = (ChildHolderView) convertView.getTag();
			}
			holder.llRootView
					.setBackgroundResource(R.drawable.selector_label_dev_child_bg);

			final LnkModuleType groupInfo = (LnkModuleType) getGroup(groupPosition);
			final LnkModuleItem childInfo = (LnkModuleItem) getChild(groupPosition, childPosition);
			Resources resources = parent.getContext().getResources();
			int padding_left = resources.getDimensionPixelSize( R.dimen.bsvw_margin_big );
			// The last child's bottom divider spans the full width; the others are indented by
			// bsvw_margin_big.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				holder.viewBottom.setPadding(0, 0, 0, 0);
			} else {

				holder.viewBottom.setPadding(padding_left, 0, 0, 0);
			}

			if (childInfo.iconPath != null && !childInfo.iconPath.isEmpty()) {
				bitmapUtil.display(holder.imgIcon, childInfo.iconPath);
			}

			holder.txtDevName.setText(childInfo.name);

			holder.txtTry.setVisibility(View.GONE);

			holder.imgVArrow.setVisibility(View.VISIBLE);

			if (childInfo.editAble) {
				holder.imgIcon.setColorFilter(groupInfo.iconColor,
						PorterDuff.Mode.MULTIPLY);
				holder.txtDevName.setTextColor(getResources().getColor(
						R.color.black_85));
			} else {
				holder.imgIcon.setColorFilter(getResources().getColor(
						R.color.black_30), PorterDuff.Mode.MULTIPLY);
				holder.txtDevName.setTextColor(getResources().getColor(
						R.color.black_40));
			}

			setModuleBarClick(holder,childInfo);
			return convertView;
		}

	}

	/**
	 * Counts handler messages; only time % 4 is used, to pick the visibility step.
	 */
	private int time = 0;
	private Handler refreshAnimHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The counter is increased before the switch, so the first message shows the two-image
			// step (1 1 0), then all three, then none, then one, and the cycle repeats.
			time++;
			switch (time % 4) {
			case 0:
				// 1 0 0
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.INVISIBLE);
				img3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// 1 1 0
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				img3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				// 1 1 1
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				img3.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 0 0 0
				img1.setVisibility(View.INVISIBLE);
				img2.setVisibility(View.INVISIBLE);
				img3.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Field initializers run in order of declaration, so refreshAnimHandler is already set when it
	 * is passed here. 300 is the timer's interval argument.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(
			refreshAnimHandler, 300);
}
