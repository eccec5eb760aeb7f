/*
 * Shows the user's linkage rules in an expandable swipe list, grouped by category, and works in
 * one of two modes chosen by the "isSceneCtrl" intent extra. In normal mode, tapping a rule runs
 * it, and swipe buttons enable, disable, edit or delete it. In scene control mode, taps toggle a
 * rule's selection for one scene panel key, and the Next button passes the selected ids on.
 * getTotalRules rebuilds the category lists from LinkageManager on resume and on handled callback
 * events, sorting plain rules by their prime trigger and custom rules into their own group. The
 * adapter holds the same list objects, so a rebuild is followed only by a refresh, never by a new
 * adapter.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RulesListNewActivity extends BaseActivity
{
	/**
	 * Width of the swipe action area: the sum of two dimension resources, computed in initSubView.
	 */
	private int slideWidth = 0;
	private LnkModuleType moduleCustomType = LnkModuleType.CreateCustomType();
	
	/**
	 * Parallel lists: the group at index i of moduleTypes has totalRules.get(i) as its children.
	 * The adapter is built over these exact objects, so they are cleared and refilled in place,
	 * not reassigned.
	 */
	private List<LnkModuleType> moduleTypes = new ArrayList<LnkModuleType>();
	private List<List<LnkModuleItem>> totalRules = new ArrayList<List<LnkModuleItem>>();
	private LnkModuleType moduleSafeType = LnkModuleType.CreateSafeType();
	private LnkModuleType moduleEnvType = LnkModuleType.CreateEnvType();
	private LnkModuleType moduleTimerType = LnkModuleType.CreateTimerType();
	private LnkModuleType moduleOtherType = LnkModuleType.CreateOtherType();
	/**
	 * Per-category child lists that keep their contents between refreshes, so getTotalRules can
	 * tell whether a category was empty before the current rebuild.
	 */
	private List<LnkModuleItem> ruleSafeType = new ArrayList<LnkModuleItem>();
	private List<LnkModuleItem> ruleEnvType = new ArrayList<LnkModuleItem>();
	private List<LnkModuleItem> ruleTimerType = new ArrayList<LnkModuleItem>();
	private List<LnkModuleItem> ruleOtherType = new ArrayList<LnkModuleItem>();
	private List<LnkModuleItem> ruleCustomType = new ArrayList<LnkModuleItem>();
	private RuleItemAdapter adapter;
	private SwipeListView mSwipeListView;
	private boolean isSceneCtrl = false;
	private Bundle Extras = null;
	/**
	 * Rule ids selected for the scene key; assigned only in scene control mode, and every reader
	 * runs only when isSceneCtrl is true.
	 */
	private List<Integer> mListKeyRulesId = null;
	/**
	 * keyId, masterSn and slaveSn come from the extras with -1 as default and select which scene
	 * panel key's rules getKeyRulesId loads.
	 */
	private int keyId;
	private long masterSn;
	private long slaveSn;
	private SoundUtls soundUtls;
	/**
	 * Set only in scene control mode, so other screens of that flow can reach this activity; cleared
	 * when it is destroyed.
	 */
	public static Activity rulesList = null;
	private ArrayList<DevInfo> devList = new ArrayList<DevInfo>();

	private BitmapUtils bitmapUtil;

	/**
	 * Each preHas flag records whether its category had rules before the current refresh; a group
	 * that goes from empty to non-empty is expanded.
	 */
	private boolean preHasCustomType;

	private boolean preHasSafeType;

	private boolean preHasEnvType;

	private boolean preHasTimerType;

	private boolean preHasOtherType;

	private boolean isFristShowDialog = true;
	/**
	 * Class name from the "next_name_activity" extra; when it is null or empty, the Next button
	 * does nothing.
	 */
	private String mNextPageClassName;

	/**
	 * Chooses the swipe action by comparing the tapped button's text with string resources, so
	 * button labels must match those resources exactly; unmatched text only closes the swipe.
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem>()
	{
		@Override
		public void onItemClick(LnkModuleItem childData, int position, String text)
		{
			if (childData != null)
			{
				if (getString(R.string.linage_intelligent_safety_on).equals(text))
				{
					LinkageManager.getInstance().communityRuleEnable(childData.id, true);
				}
				else if (getString(R.string.linage_intelligent_safety_off).equals(text))
				{
					LinkageManager.getInstance().communityRuleEnable(childData.id, false);
				}
				else if (getString(R.string.common_edit).equals(text))
				{
					editLnkRule(childData.id);
				}
				else if (getString(R.string.common_del_dev).equals(text))
				{
					delLnkRule(childData.id);
				}
				mSwipeListView.cancelSwipe();
			}
		}

		// Checks run in order: linkage readiness, then a plain rule with this id, then a custom
		// rule; an id found in neither does nothing. A plain rule opens the editor only with
		// ability ALL and an editable connection; a custom rule also needs READY_OK and an ability
		// other than DELETE_ONLY or DELETE_NEED_UPDATE.
		private void editLnkRule(int ruleId)
		{
			byte linkageReady = LinkageManager.getInstance().isLinkageReady();
			if (linkageReady == LinkageManager.READY_MAINFEST_ERR)
			{
				// The version tip contains an "[@]" placeholder that is replaced with the app
				// name.
				AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
			}
			else if (linkageReady == LinkageManager.READY_DOWNLOADING)
			{
				AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.cuslink_not_ready));
			}
			else
			{
				LnkgRuleExport rule = LinkageManager.getInstance().getRuleCopy(ruleId);
				LnkgCustomRuleExport custom = null;
				if (rule != null)
				{
					if (LinkageManager.getInstance().isRuleEditable() == false)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.err_connection_fail));
						return;
					}
					if (rule.config.getAbility() == LnkgModuleExport.ABILITY.ALL)
					{
						gotoRuleEdit(ruleId);
						mSwipeListView.cancelSwipe();
					}
					else if (rule.config.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_rule_edit));
					}
					else
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
					}
				}
				else if ((custom = LinkageManager.getInstance().getCustomRuleCopy(ruleId)) != null)
				{
					if (linkageReady == LinkageManager.READY_MAINFEST_CUSLINK_ERR)
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
					}
					else if (linkageReady == LinkageManager.READY_OK)
					{
						if (custom.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY)
						{
							AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_rule_edit));
						}
						else if (custom.getAbility() == LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE)
						{
							AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
						}
						else
						{
							Bundle extras = new Bundle();
							extras.putByte("action", CommonData.CUSTOM_LINK_ACTION_MOD);
							extras.putInt("rule_id", ruleId);
							UIHelper.gotoCustomLnkgActivity(RulesListNewActivity.this, extras);
							mSwipeListView.cancelSwipe();
						}
					}
					else
					{
						AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.cuslink_not_ready));
					}
				}
			}
		}

		// Only sends the delete request, after the message and sound; the list is rebuilt later by
		// getTotalRules on resume or a handled callback event.
		private void delLnkRule(int ruleId)
		{
			AlertToast.showAlert(RulesListNewActivity.this, getString(R.string.linkage_del_rule));
			soundUtls.playSound(1);
			LinkageManager.getInstance().communityRuleDel(ruleId);
			mSwipeListView.cancelSwipe();
		}

	};
	
	/**
	 * Adapter whose groups are rule categories and whose children are the rule items of each
	 * category.
	 */
	class RuleItemAdapter extends BaseSwipeAdapter<LnkModuleType, LnkModuleItem>
	{
		/**
		 * 构造函数
		 * @param context
		 * @param gData
		 * @param cData
		 */
		protected RuleItemAdapter(Context context, List<LnkModuleType> gData,
				List<List<LnkModuleItem>> cData)
		{
			super(context, gData, cData);
		}
		
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final LnkModuleType groupData = (LnkModuleType) getGroup(groupPosition);
			final GroupHolderView holder;
			// Reuses the recycled row through the holder stored in its tag, inflating a new one
			// only when none is given.
			if (convertView == null)
			{
				holder = new GroupHolderView(inflater, parent.getContext());
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupHolderView) convertView.getTag();
			}
			
			if (groupData != null)
			{
			    holder.btnDevIcon.setVisibility(View.VISIBLE);
				holder.btnDevIcon.setColors(groupData.iconColor, groupData.iconColor);
				holder.btnDevIcon.setImageRid(groupData.icon);
				holder.txvName.setText(getString(groupData.nameId));
			}
			// The arrow is tinted with the main color while the group is expanded and with the
			// label color when collapsed.
			if (isExpanded)
			{
				holder.rightImg.setColorFilter(parent.getResources().getColor(R.color.main_color));
			}
			else
			{
				holder.rightImg.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
			}
			setSlideWidth(groupPosition, -1, 0);
			
			// Tapping the group bar toggles expansion by hand.
			holder.linBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mSwipeListView != null)
					{
						if (mSwipeListView.isGroupExpanded(groupPosition))
						{
							mSwipeListView.collapseGroup(groupPosition);
						}
						else
						{
							mSwipeListView.expandGroup(groupPosition);
						}
					}
				}
			});
			return convertView;
		}
		
		/**
		 * In scene control mode, a tap toggles the rule in mListKeyRulesId and swaps the check
		 * image; isSelected is checked first, so this path never adds an id twice. In normal mode,
		 * a tap plays a sound and runs the rule at once.
		 */
		private void setRuleBarClick(final ChildHolderView holder , final LnkModuleItem ruleItem) 
		{
			holder.llRootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isSceneCtrl) {						//场景控制下
						if (isSelected(ruleItem.id)) {		//存在列表中 点击删除
							//设置为非选中状态
							holder.img_select.setImageResource(R.drawable.img_group_dev_unselect);
							removeBtnRule(ruleItem.id);
						} else {		//不存在列表中 点击添加
							holder.img_select.setImageResource(R.drawable.img_group_dev_select);
							mListKeyRulesId.add(ruleItem.id);
						}
					
					} else {
						soundUtls.playSound(1);
						LinkageManager.getInstance().communityRuleExec(ruleItem.id);
					}
				}
			});
			
		}
		

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final ChildHolderView holder;
			if (convertView == null)
			{
				holder = new ChildHolderView(inflater);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ChildHolderView) convertView.getTag();
			}
			
			holder.imgVArrow.setVisibility(View.GONE);
			holder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);
			LnkModuleType group = (LnkModuleType) getGroup(groupPosition);
			final LnkModuleItem childData = (LnkModuleItem) getChild(groupPosition, childPosition);
			int indent = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_margin_big);
			int bottomRec, endRec;
			
			// every item except the last one gets an indented divider
			if (childPosition != getChildrenCount(groupPosition) - 1)
			{
				bottomRec = 0;
				endRec = 0;
				
				holder.viewBottom.setPadding(indent, bottomRec, endRec, 0);
			}
			else
			{
				holder.viewBottom.setPadding(0, 0, 0, 0);
			}
			//布局处理
			holder.txtDevName.setText(childData.name);
			// Plain rules may carry an image path, which is loaded through bitmapUtil; custom
			// rules set only iconId, which is used as a resource.
			if (childData.iconPath != null && !childData.iconPath.isEmpty())
			{
				bitmapUtil.display(holder.imgIcon, childData.iconPath);	
			}
			else
			{
				holder.imgIcon.setImageResource(childData.iconId);
			}
			
			setStateShow(holder.txtTry);
			holder.txtTry.setVisibility(View.VISIBLE);
			holder.imgVArrow.setVisibility(View.GONE);
			// Editable and enabled rows use the group color and dark text and show the last run
			// time if one exists. Disabled or non-editable rows are greyed, with the description
			// hidden.
			if (childData.editAble)
			{
				if (childData.enable)
				{
				    if (childData.lastTime != null && !childData.lastTime.isEmpty())
				    {
				        holder.txtDevDesc.setVisibility(View.VISIBLE);
	                    holder.txtDevDesc.setText(childData.lastTime);
				    }
				    else
				    {
				        holder.txtDevDesc.setVisibility(View.GONE);
				    }
					holder.imgIcon.setColorFilter(group.iconColor, PorterDuff.Mode.SRC_IN);
					holder.txtDevName.setTextColor(getResources().getColor(R.color.black_85));
				}
				else
				{
					holder.txtDevDesc.setVisibility(View.GONE);
					holder.imgIcon.setColorFilter(getResources().getColor(R.color.black_30),
							PorterDuff.Mode.SRC_IN);
					holder.txtDevName.setTextColor(getResources().getColor(R.color.black_40));
				}
			}
			else
			{
				holder.txtDevDesc.setVisibility(View.GONE);
				holder.imgIcon.setColorFilter(getResources().getColor(R.color.black_30),
						PorterDuff.Mode.SRC_IN);
				holder.txtDevName.setTextColor(getResources().getColor(R.color.black_40));
			}


			// Swipe buttons are configured only in normal mode.
			if (!isSceneCtrl)
			{
				setSlideWidth(groupPosition, childPosition, holder.initSlideItemWidth(mContext, childData));
				holder.setSlideItemClick(mChildSwipeItemClickListener, childData);
			}
			// Must run after the visibility settings above, because in scene control mode it hides
			// the try and description views again and shows the check image.
			dealSceneCtrl(holder, childData.id);
			setRuleBarClick(holder, childData);
			return convertView;
		}

	}

	/**
	 * Builds two rounded shapes with a 1 dp stroke, one from the normal colors and one from the
	 * pressed colors, and has ViewUtils combine them into one state-dependent drawable.
	 */
	private Drawable buildViewBg(int normalColor, int borderColor, int pressColor, int pressBorderColor, int radius)
	{
	    GradientDrawable normalDrawable = ViewUtils.buildShapeStrokeDrawable(normalColor, borderColor, MyUtils.dip2px(this, 1), radius);
	    GradientDrawable pressDrawable = ViewUtils.buildShapeStrokeDrawable(pressColor, pressBorderColor, MyUtils.dip2px(this, 1), radius); 
	    return ViewUtils.buildStateListDrawable(null, pressDrawable, pressDrawable, normalDrawable);
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
	}

	/**
	 * initExtras must run first, because it sets isSceneCtrl. In scene control mode, getKeyRulesId
	 * runs before initListView, so mListKeyRulesId is non-null when rows are bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bitmapUtil = BitmapUtils.getInstance(this);
		
		setContentView(R.layout.layout_main_dev_list_fragment);
		initExtras();
		initSound();
		if (isSceneCtrl)
		{
			rulesList = this;
			setTitleVisibility(true);
			setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
			addSenceTitleBtn();
			getKeyRulesId();
		}
		else
		{
			setBackButtonVisibility(false);
			setTitleVisibility(false);
			addTitleBtn();
		}
		initListView();
	}
	
	protected void addSenceTitleBtn()
	{
		addTitleButton(getString(R.string.common_next), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gotoNameActicity();
			}

		});
	}

	/**
	 * Loads the key's saved rule ids; a null result becomes an empty list, so later loops and adds
	 * never meet null.
	 */
	private void getKeyRulesId()
	{
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn + ", slaveSn = "
				+ slaveSn + ", keyId = " + keyId);
		
		mListKeyRulesId = ScenePanel.getKeyRules(masterSn,
				slaveSn, keyId);
		if (mListKeyRulesId == null)
		{
			mListKeyRulesId = new ArrayList<Integer>();
		}
	}
	
	/**
	 * 判断某个条目是否被选中
	 * 
	 * @param ruleId
	 * @return
	 */
	private boolean isSelected(int ruleId)
	{
		boolean flag = false;
		for (int rule : mListKeyRulesId)
		{
			if (ruleId == rule)
			{
				flag = true;
				break;
			}
			else
			{
				flag = false;
				continue;
			}
		}
		return flag;
	}

	/**
	 * The add button writes hasHeader=false into the shared Extras and finishes any open
	 * ModulesListNewActivity before opening a new one. The share button opens the share page with
	 * the same Extras.
	 */
	protected void addTitleBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Extras.putBoolean("hasHeader", false);
                ActivityManagement.getInstance().finishActivity(ModulesListNewActivity.class);
                UIHelper.showPage(RulesListNewActivity.this, ModulesListNewActivity.class, Extras);
            }
        });
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPage(RulesListNewActivity.this, LinkageShareGroupActivity.class, Extras);
            }
        });
	}
	


	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(
				ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	/**
	 * Without extras, an empty Bundle is created so later put calls have a target; the mode then
	 * stays normal and the ids stay at their defaults.
	 */
	private void initExtras()
	{
		Extras = this.getIntent().getExtras();
		if (Extras != null)
		{
			isSceneCtrl = Extras.getBoolean("isSceneCtrl", false);
			keyId = Extras.getInt("keyId", -1);
			masterSn = Extras.getLong("masterSn", -1);
			slaveSn = Extras.getLong("slaveSn", -1);
			mNextPageClassName = Extras.getString("next_name_activity");
		}
		else
		{
			Extras = new Bundle();
		}
	}

	/**
	 * The adapter must exist before it is set, and groups can be expanded only after it is
	 * attached. This expands every group present in moduleTypes at that moment; the lists are
	 * filled by getTotalRules in onResume.
	 */
	private void initListView()
	{
		notifyDataChanged();
		mSwipeListView.setAdapter(adapter);
		handleExpandGroup();
	}

	/**
	 * In normal mode, the first back press calls gotoBackground and consumes the event instead of
	 * finishing; held-key repeats and scene control mode use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (!isSceneCtrl)
			{

				gotoBackground();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		getTotalRules();
	}

	/**
	 * Clears the static reference only if it still points to this instance, so a newer instance's
	 * reference survives.
	 */
	@Override
	protected void onDestroy()
	{
		if (rulesList == this)
		{
			rulesList = null;
		}
		super.onDestroy();
	}

	/**
	 * Handled events: 4 and 2107 refresh the list; 2101, 2102 and 2105 first check whether to
	 * broadcast the no-rules state, then refresh; 2133 shows an alert; 2115 refreshes and shows a
	 * success toast.
	 */
	@Override
	protected void CallbackHandler(int event, int handle, int arg)
	{
		super.CallbackHandler(event, handle, arg);
		System.out.println("-----event: "+event);
		switch (event)
		{
			case 4:
			{
				getTotalRules();
			}
			break;
			case 2101:
			case 2102:
			case 2105:
				checkBroadcastRules();
				// falls through to refresh the list
			case 2107:
			{
				getTotalRules();
				break;
			}
			case 2133: {
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				break;
			}

			case 2115:
				// 规则执行回调
				getTotalRules();
				AlertToast.showAlert(this,getString(R.string.linkage_rule_exe_suceess));
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the broadcast only when no rules exist; nothing is sent while rules remain.
	 */
	private void checkBroadcastRules() {
		if (!LnkgCustomUtils.hasExistRules())
		{
			Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", false);
			sendBroadcast(intent);
		}
	}

	/**
	 * 处理联动组的展开
	 */
	private void handleExpandGroup()
	{
		if (adapter != null && moduleTypes != null)
		{
			int size = moduleTypes.size();
			for (int i = 0; i < size; i++)
			{
				mSwipeListView.expandGroup(i);
			}
		}
	}

	//获取规则列表
	private void getTotalRules()
	{
		ArrayList<LnkgRuleExport> lnkgRuleExports = LinkageManager.getInstance().getRules();
		ArrayList<LnkgCustomRuleExport> lnkgCustomRuleExports = LinkageManager.getInstance().getCustomRules();
		// With no rules of either kind, the no-rules state is broadcast and the groups below are
		// emptied.
		if (LnkgCustomUtils.isEmpty(lnkgRuleExports) && LnkgCustomUtils.isEmpty(lnkgCustomRuleExports))
		{
			checkBroadcastRules();
		}
		
		moduleTypes.clear();
		totalRules.clear();
		// The device list is reloaded before getTypeRules, because getLnkModuleItem checks trigger
		// and executive devices against it.
		devList = LnkModuleUtils.getAllDevInfoVirtual();
		Set<Integer> expandIndexs = new HashSet<Integer>(8);
		// Each preHas flag is read before its list is refilled; reading it afterward would always
		// match the new data, and no group would ever count as new.
		preHasCustomType = !ruleCustomType.isEmpty();
		getCustomTypeRules(lnkgCustomRuleExports);
		preHasSafeType = !ruleSafeType.isEmpty();
		preHasTimerType = !ruleTimerType.isEmpty();
		preHasEnvType = !ruleEnvType.isEmpty();
		preHasOtherType = !ruleOtherType.isEmpty();
		getTypeRules(lnkgRuleExports);
		// Groups are appended in a fixed order: custom, safe, env, timer, other. Empty categories
		// are left out, so group indexes shift with the data.
		if (Config.getInstance().is_support_custom_linkage && ruleCustomType != null && ruleCustomType.size() > 0)
		{
			moduleTypes.add(moduleCustomType);
			totalRules.add(ruleCustomType);
			if (!preHasCustomType)
			{
				expandIndexs.add(moduleTypes.size() - 1);
			}
		}
		if (ruleSafeType != null && ruleSafeType.size() > 0)
		{
			moduleTypes.add(moduleSafeType);
			totalRules.add(ruleSafeType);
			if (!preHasSafeType)
			{
				expandIndexs.add(moduleTypes.size() - 1);
			}
		}
		if (ruleEnvType != null && ruleEnvType.size() > 0)
		{
			moduleTypes.add(moduleEnvType);
			totalRules.add(ruleEnvType);
			if (!preHasEnvType)
			{
				expandIndexs.add(moduleTypes.size() - 1);
			}
		}
		if (ruleTimerType != null && ruleTimerType.size() > 0)
		{
			moduleTypes.add(moduleTimerType);
			totalRules.add(ruleTimerType);
			if (!preHasTimerType)
			{
				expandIndexs.add(moduleTypes.size() - 1);
			}
		}
		if (ruleOtherType != null && ruleOtherType.size() > 0)
		{
			moduleTypes.add(moduleOtherType);
			totalRules.add(ruleOtherType);
			if (!preHasOtherType)
			{
				expandIndexs.add(moduleTypes.size() - 1);
			}
		}
		notifyDataChanged();

		if (mSwipeListView != null && !expandIndexs.isEmpty())
		{
			// Whenever any group is new, the last group is expanded too. Example: before, only
			// timer rules existed; now a safe rule appears, so moduleTypes is [safe, timer],
			// expandIndexs is {0}, and 1 is added, so both groups expand.
			expandIndexs.add(moduleTypes.size() - 1);
			for (Integer index : expandIndexs)
			{
				mSwipeListView.expandGroup(index);
			}
		}
	}

	//获取普通模块列表
	private void getTypeRules(List<LnkgRuleExport> lnkgRuleExports)
	{
		ruleSafeType.clear();
		ruleEnvType.clear();
		ruleTimerType.clear();
		ruleOtherType.clear();
		if (LnkgCustomUtils.isEmpty(lnkgRuleExports))
			return;
		LnkModuleItem lnkModuleItem;
		LnkgModuleConfigExport primeTrig;
		int primeIndex;
		for (LnkgRuleExport export : lnkgRuleExports)
		{
			if (export == null || export.config == null) continue;
			primeTrig = null;
			primeIndex = export.config.primeTriggerIndex();
			// Bounds check on the prime index. Example: index 2 with only 2 triggers leaves
			// primeTrig null, so the rule goes to other.
			if (primeIndex > -1 && export.config.triggers != null && export.config.triggers.size() > primeIndex)
				primeTrig = export.config.triggers.get(primeIndex);
			lnkModuleItem = getLnkModuleItem(export, primeIndex);
			if (primeTrig == null)
			{
				ruleOtherType.add(lnkModuleItem);
			}
			else
			{
				//激发是定时，直接加到定时头上
				if (primeTrig.device.equals("link_server"))
				{
					if (lnkModuleItem != null)
						ruleTimerType.add(lnkModuleItem);
					continue;
				}
				
				WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(primeTrig.deviceTypes);
				if (dev != null)
				{
					switch (dev.getLnkgModuleType())
					{
					case LnkModuleType.TYPE_OTHER:
						ruleOtherType.add(lnkModuleItem);
						break;
					case LnkModuleType.TYPE_ENV:
						ruleEnvType.add(lnkModuleItem);
						break;
					case LnkModuleType.TYPE_SAFE:
						ruleSafeType.add(lnkModuleItem);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * In scene control mode, shows the check image in place of the try, description and arrow
	 * views; the image is set only when at least one id is selected.
	 */
	private void dealSceneCtrl(ChildHolderView holder, int ruleId) {
		if (isSceneCtrl) {
			holder.img_select.setVisibility(View.VISIBLE);
			holder.imgVArrow.setVisibility(View.GONE);
			holder.txtTry.setVisibility(View.GONE);
			holder.txtDevDesc.setVisibility(View.GONE);
 			if (mListKeyRulesId.size() > 0) {
				boolean ret = isSelected(ruleId);
				if (ret) {
					holder.img_select.setImageResource(R.drawable.img_group_dev_select);
				}
				else {
					holder.img_select.setImageResource(R.drawable.img_group_dev_unselect);
				}
			}
		}
	}

	/**
	 * Icon: the if_image at the trigger index, the first if_image when the index is -1, and
	 * otherwise the first then_image. In the last two cases, checking starts at trigger 0.
	 * Example: 3 if_images with index 1 give image 1 and check triggers 1 onward; 1 if_image with
	 * index 2 falls back to then_image and checks from 0.
	 */
	@NonNull
	private LnkModuleItem getLnkModuleItem(LnkgRuleExport moduleRule, int trigIndex)
	{
		LnkModuleItem item = new LnkModuleItem();
		item.id = moduleRule.ruleId;
		
		if (moduleRule.config.if_image != null && moduleRule.config.if_image.size() > 0 && moduleRule.config.if_image.size() > trigIndex)
		{
			if (trigIndex > -1)
			{
				item.iconPath = moduleRule.config.if_image.get(trigIndex);
			}
			else 
			{
				item.iconPath = moduleRule.config.if_image.get(0);
				trigIndex = 0;
			}
		}
		else
		{
			if (moduleRule.config.then_image != null && moduleRule.config.then_image.size() > 0)
			{
				item.iconPath = moduleRule.config.then_image.get(0);
			}
			trigIndex = 0;
		}
		
		item.name = moduleRule.config.module_name;
		
		// lastTime is set only for a positive execution time; otherwise it keeps its initial
		// value, and the row hides the description.
		if(moduleRule.last_exec_time > 0)
		{
			item.lastTime = TimeUtils.getDateDesp(moduleRule.last_exec_time) + " " + getString(R.string.linage_rule_exe); 
		}
		item.enable = moduleRule.enable;
		// a rule is not editable when a trigger device is missing
		if(moduleRule.config.triggers != null)
		{
			// Triggers before trigIndex are skipped, and timer triggers ("link_server") never need
			// a device.
			for (int i = trigIndex; i < moduleRule.config.triggers.size(); i++) {
				if(!moduleRule.config.triggers.get(i).device.equals("link_server"))
				{
					if(!LnkModuleUtils.isHasDevByTypes(devList, moduleRule.config.triggers.get(i).deviceTypes, true))
					{
						item.editAble = false;
						break;
					}
				}
			}
			if(item.editAble == false)
				return item;
		}
		
		// When triggers pass, the rule is editable only if at least one executive's device type is
		// present. With null executives, editAble keeps whatever value the checks above left.
		if(moduleRule.config.executives != null)
		{	
			int i;
			for (i = 0; i < moduleRule.config.executives.size(); i++) {
			
				if(LnkModuleUtils.isHasDevByTypes(devList, moduleRule.config.executives.get(i).deviceTypes, false))
				{
					item.editAble = true;
					break;
				}
			}
			// The loop reaches the end only when no executive device was found.
			if (i >= moduleRule.config.executives.size())
			{
				item.editAble = false;
			}
		}
		
		return item;
	}
	
	/**
	 * 获取自定义联动类型列表项
	 * 
	 * @param lnkgCustomRuleExport
	 */
	private void getCustomTypeRules(List<LnkgCustomRuleExport> lnkgCustomRuleExport)
	{
		ruleCustomType.clear();
		if (lnkgCustomRuleExport != null && lnkgCustomRuleExport.size() > 0)
		{
		    for (LnkgCustomRuleExport rule : lnkgCustomRuleExport)
		    {
		        LnkModuleItem lnkModuleItem = getLnkModuleItem(rule);
		        ruleCustomType.add(lnkModuleItem);
		    }

		}
	}
	
	/**
	 * Custom rule items always use a fixed icon resource and are always marked editable.
	 */
	@NonNull
	private LnkModuleItem getLnkModuleItem(LnkgCustomRuleExport mRuleExport)
	{

		LnkModuleItem lnkModuleItem = new LnkModuleItem();

		lnkModuleItem.id = mRuleExport.ruleId;
		lnkModuleItem.iconId = R.drawable.img_linkage_custom_rule;
		
		lnkModuleItem.name = mRuleExport.module_name;
		
		if (mRuleExport.last_exec_time > 0)
		{
			lnkModuleItem.lastTime = TimeUtils.getDateDesp(mRuleExport.last_exec_time)
					+ " " + RulesListNewActivity.this.getString(R.string.linage_rule_exe);
		}
		
		lnkModuleItem.enable = mRuleExport.enable;
		lnkModuleItem.editAble = true;

		return lnkModuleItem;
	}

	/**
	 * Gives the try label a grey pill background: a 50 dp radius, with the border color set to 0.
	 */
	public void setStateShow(TextView view)
	{
	    view.setBackgroundDrawable(buildViewBg(getResources().getColor(R.color.black_20), 0,
	            getResources().getColor(R.color.black_20), 0, MyUtils.dip2px(this, 50)));

	}

	/**
	 * The first call creates the adapter over the shared lists and hooks up the swipe listener.
	 * Later calls update the unscroll position to the new item count and refresh.
	 */
	private void notifyDataChanged()
	{
		if (adapter == null)
		{
			adapter = new RuleItemAdapter(this, moduleTypes, totalRules);
			adapter.setSwipeListView(mSwipeListView);
			adapter.setUnScrollPos(adapter.getAllItemCount());
			adapter.setOnChildSwipeItemClickListener(childSildeListener);
		}
		else
		{
			adapter.setUnScrollPos(adapter.getAllItemCount());
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Removes only the first matching id, by index: i is an int, so remove(i) takes a position,
	 * not a value.
	 */
	private void removeBtnRule(int ruleId) {
		Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + ruleId);
		for (int i = 0; i < mListKeyRulesId.size(); i++) {
			if (ruleId == mListKeyRulesId.get(i)) {
				mListKeyRulesId.remove(i);
				break;
			}
		}
	}

	

	private void gotoRuleEdit(int ruleId)
	{
		// A copy: the rule's keys stay out of the Extras that later pages are opened with.
		Bundle Extras = new Bundle(this.Extras);
		Extras.putInt("ruleId", ruleId);
		Extras.putBoolean("isCreate", false);
		UIHelper.showPage(RulesListNewActivity.this, SetModulesTrigerActivity.class, Extras);
	}

	/**
	 * Turns the selected ids into strings, adds keyId and the ids to the shared Extras, and opens
	 * the named page. Example: ids [5, 12] become {"5", "12"}.
	 */
	private void gotoNameActicity() 
	{
		if (!TextUtils.isEmpty(mNextPageClassName)) {

			String[] ruleids = new String[mListKeyRulesId.size()];
			for (int i = 0; i < ruleids.length; i++) {
				ruleids[i] = mListKeyRulesId.get(i).toString();
			}
			Extras.putInt("keyId", keyId);
			Extras.putSerializable("ruleIds", ruleids);

			UIHelper.showPage(this, mNextPageClassName, Extras);

		}
		
	}
}
