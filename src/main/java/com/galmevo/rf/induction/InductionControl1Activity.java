/*
 * Shows one RF motion-sensor slave's state (detection count, guard switch, battery and a
 * horizontal timeline of detection times) and sends guard on/off commands through CLib.
 * refreshDevInfo re-reads the device by handle from UserManager and caches its HmBodyInfo, and
 * refreshUI redraws from that cache only while isEventRefresh is true. A switch command clears
 * that flag and a delayed runnable sets it again three seconds later. History takes one of two
 * paths: the device's old record array merged with locally stored JSON, or, when the new format is
 * supported, the histories held by the shared helper on InductionTabActivity. Both paths flatten
 * timestamps into mData, which HorizontalAdapter renders.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFInductionS6Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryNewView;
import com.ixnezo.view.HorizontalListView;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InductionControl1Activity extends BaseActivity {
	private TextView txt_title;
	private TextView txt_count, txt_unit;
	private TextView tv_battery;
	private SlashBatteryView img_battery;
	private BatteryNewView mBattery;
	private AnimSwitchView induction_switch;
	private HmBodyInfo bodyInfo;
	private Slave slave;
	private int handle;
	private DevInfo devInfo = null;
	private Obj obj;
	private Bundle Extras;
	private boolean protectState = true;
	/**
	 * Records read back from local JSON storage for this device's sn, used only to merge into
	 * datalist.
	 */
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Valid device records, sorted, followed by merged local ones; onPause stores at most the
	 * first 200 of them.
	 */
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Timestamp of the first record after sorting; it is stored per sn and passed to
	 * ClRFDevQueryHistory on the next old-format query.
	 */
	private int lastTime = 0;
	private DoorHistoryLocalUtil doorHistory;

	/**
	 * Chosen in refreshDevInfo; true routes history through the InductionTabActivity helper, false
	 * through the device array and local JSON.
	 */
	private boolean mIsSupportNewHistory = false;

	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	private boolean isFrist = true;

	private SoundUtls soundUtls;
	private LinearLayout lin_mid;
	private int screenWidth;
	/**
	 * Gate for refreshUI; false from a switch command until refreshRunnable or any refreshDevInfo
	 * call sets it true again.
	 */
	private boolean isEventRefresh = true;
	private HorizontalListView horList;
	private HorizontalAdapter horAdapter;
	// 取时分的格式
	SimpleDateFormat simpleTimeFormat = null;
	// 取日期的格式
	SimpleDateFormat simpleDateFormat = null;
	/**
	 * One Date reused by setDataToMapList for every timestamp it formats.
	 */
	Date tDate = new Date();
	/**
	 * Timeline rows: each map holds a "time" string, and day-header rows also carry "date" = true.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void CallbackHandler(int event, int obj_handle, int data_handle) {
		Log.CLib.i(String.format("---Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				 event, obj_handle, data_handle));
		super.CallbackHandler(event, obj_handle, data_handle);
		Log.Annotation.e("---lsj Recv a Handle  mesage, event = " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			checkStatus(event, obj_handle, devInfo);
			System.out.println("----lsj--refersh 1111111111111111111");
			if (refreshDevInfo()) {
				System.out.println("----lsj--refersh 22222222222222222222222");
				// Removing before posting keeps only one pending refresh, so a burst of these
				// events yields one redraw three seconds after the last of them.
				postHandler.removeCallbacks(refreshRunnable);
				postHandler.postDelayed(refreshRunnable, 3 * 1000);
			}
			break;
		// After the failure toast and redraw, control falls into the next case, so the background
		// flash also runs for this event.
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			if (refreshDevInfo()) {
				refreshUI();
			}
			// falls through
		case 1284:
			// Events for other objects are ignored here, so only this activity's own device
			// flashes the panel.
			if (obj_handle == handle)
				changeMidbgOnce();
			break;
		// new history
		case 1285:
			// Ignored on the old history path or when no helper exists.
			if (mIsSupportNewHistory && InductionTabActivity.sharedInductionHelper != null) {
				// start query
				InductionTabActivity.sharedInductionHelper.startQueryHistory();
			}
			break;
		case 1286:
		case 1291:
			// The helper pulls histories from the SDK first, so refreshNewHistoryListItemData then
			// copies the updated list.
			if (mIsSupportNewHistory && InductionTabActivity.sharedInductionHelper != null) {
				InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
				refreshNewHistoryListItemData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
		txt_title = (TextView) findViewById(R.id.txt_center_title);
		txt_unit = (TextView) findViewById(R.id.txt_count_unit);
		txt_count = (TextView) findViewById(R.id.txt_count);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (SlashBatteryView) findViewById(R.id.img_battery);
		mBattery = (BatteryNewView) findViewById(R.id.bv_induction_battery);
		induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);

		induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));

		// User toggles play the click sound and send the command; refreshUI sets the switch
		// through immeSwitch instead.
		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean isOn) {
				soundUtls.playSound(1);
				sendSwitchCmd(isOn);
			}
		});
		horList = (HorizontalListView) findViewById(R.id.horList);
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);
		// Must run after the findViewById calls above, since it resizes lin_mid and the text
		// views.
		setViewsByScreen();
	}

	public final class ViewHolder {
		ImageView img_hline;
		TextView txt_time;
		ImageView img_vline;
	}

	public class HorizontalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public HorizontalAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
				holder.img_hline = (ImageView) convertView.findViewById(R.id.img_line_top);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.img_vline = (ImageView) convertView.findViewById(R.id.img_vline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position).get("time") != null) {
				holder.txt_time.setText((String) mData.get(position).get("time"));
			}

			if (position == mData.size() - 1) {
				holder.img_vline.setVisibility(View.INVISIBLE);
			} else {
				holder.img_vline.setVisibility(View.VISIBLE);
			}
			if (mData.get(position).get("date") != null) {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
			} else {
				holder.img_hline.setImageResource(R.drawable.induction_time_horline);
			}
			return convertView;
		}
	}

	/**
	 * Every size is a fraction of the screen width. For a 1080 px width the middle panel is 648 px
	 * square, the count text is 216 px (154 px for "en"), the title is 54 px and the unit is 49
	 * px, each converted to dip.
	 */
	private void setViewsByScreen() {
		screenWidth = MyUtils.getGuideScreenWidth();

		int midSize = (int) (screenWidth * 0.6f);
		setLayoutParams(midSize, midSize, lin_mid);

		int count = language.equals("en") ? screenWidth / 7 : screenWidth / 5;
		txt_count.setTextSize(MyUtils.px2dip(this, count));

		int titleSize = screenWidth / 20;
		txt_title.setTextSize(MyUtils.px2dip(this, titleSize));

		int unitSize = screenWidth / 22;
		txt_unit.setTextSize(MyUtils.px2dip(this, unitSize));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doorHistory = new DoorHistoryLocalUtil(this);
		// Both formats must exist before refreshUI below, because setHistorys formats timestamps
		// through them; the date pattern puts the localized month word between month and day.
		simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
		setContentView(R.layout.page_rf_induction);
		getExtraData();
		initSound();
		// A false result means no object for the handle or no cached body info. The activity then
		// shows the offline toast and finishes, but the title code below still runs.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the old history path persists anything, and only when there are records and a
		// device object to key them by sn.
		if (!mIsSupportNewHistory && doorHistory != null && !datalist.isEmpty() && obj != null) {
			if (datalist.size() >= 200) {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, 200));
			} else {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
			}
			doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume re-queries history on the chosen path and then forces a redraw, even one
		// that a recent switch command had suspended.
		if (refreshDevInfo()) {
			if (mIsSupportNewHistory && InductionTabActivity.sharedInductionHelper != null) {
				refreshNewHistoryListItemData();
			} else {
				sendHistoryCmd();
			}
			isEventRefresh = true;
			refreshUI();
			checkStatus(0, handle, devInfo);
		}
	}

	private void changeMidbgOnce() {
		// Shows the alternate background for one second, then restores it and redraws from freshly
		// read device info.
		lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
				refreshDevInfo();
				refreshUI();
			}
		}, 1000);
	}

	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	private Handler postHandler = new Handler();

	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			isEventRefresh = true;
			refreshUI();
		}
	};

	/**
	 * Returns true when an object is found and bodyInfo is non-null. That check reads the field,
	 * which keeps any value set by an earlier call. Every call also sets isEventRefresh,
	 * re-enabling redraws.
	 */
	private boolean refreshDevInfo() {
		boolean ret = false;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		isEventRefresh = true;
		if (obj != null) {
			if (obj.dev_info != null) {
				devInfo = obj.dev_info;

				if (obj instanceof Slave) {
					slave = (Slave) obj;
					// Body info is taken only for these two dev_type values and only when private
					// data is present.
					if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
							&& (slave.rfdev.dev_type == 7
									|| slave.rfdev.dev_type == 56)){
						bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
	
						if (bodyInfo != null) {
							mIsSupportNewHistory = bodyInfo.is_support_new_history;
						}
	
						// macbee v2.0 devices always use the new history
						if (slave.rfdev != null && slave.rfdev.is_support_macbee_v20) {
							mIsSupportNewHistory = true;
						}
					}
				}
			}
			checkStatus(0, handle, devInfo);
			ret = bodyInfo != null;
		}
		return ret;
	}

	String day = "";
	String day_bak = "";
	String time = "";

	private void refreshUI() {
		// While the gate is false, nothing here runs, so the cached is_guard is not pushed back
		// into the switch until the delayed refresh.
		if (isEventRefresh) {
			// set count
			setCount(bodyInfo.detectd_num);
			// set switch
			induction_switch.immeSwitch(bodyInfo.is_guard);
			// set battery
			setBattery(bodyInfo.battary);
			// histroy
			setHistorys();
		}
	}

	private void setBattery(int batteryVal) {
		// S6 devices report a percentage and get the BatteryNewView; all other devices use the
		// two-state SlashBatteryView.
		if (RFInductionS6Dev.isMyDev(slave)) {
			setS6Battery(batteryVal);
		} else {
			setDefaultBattery(batteryVal);
		}
	}

	/**
	 * 默认电池电量设置
	 * 
	 * @param batteryVal
	 *            103 电量低、102 电量满
	 */
	private void setDefaultBattery(int batteryVal) {
		mBattery.setVisibility(View.GONE);
		img_battery.setVisibility(View.VISIBLE);
		// Any code other than these two hides the icon but keeps its layout space.
		if (batteryVal == 103) {

			img_battery.setBatteryLow();
		} else if (batteryVal == 102) {
			img_battery.setBatteryFull();
		} else {
			img_battery.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * S6电池电量设置
	 * 
	 * @param batteryVal
	 *            取值0-100、充电中、已充满
	 */
	private void setS6Battery(int batteryVal) {
		img_battery.setVisibility(View.GONE);
		mBattery.setVisibility(View.VISIBLE);

		// Values 0 to 100 are shown as a level, with the low-power interval set to 15. The two
		// charge codes get their own states, and anything else hides the view.
		if (batteryVal >= 0 && batteryVal <= 100) { // 0-100
			mBattery.setLowPowerInterval(15);
			mBattery.setPower(batteryVal);
		} else {
			switch (batteryVal) {
			case 104: // 充电中
				mBattery.setPowerCharging();
				break;
			case 105: // 已充满
				mBattery.setPowerCharged();
				break;
			default:
				mBattery.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/* 关闭和开启按钮 */
	private void setSwitch(boolean switchFlag) {
		induction_switch.animSwitch(switchFlag);
	}

	/* 报警总数 */
	private void setCount(int val) {
		// Counts are capped for display: 1234 shows "999", while 999 and below show as they are.
		if (val >= 1000) {
			txt_count.setText("999");
		} else {
			txt_count.setText(val + "");
		}
	}

	/**
	 * 老历史记录
	 */
	private void setOldTimes() {
		// Rebuilds datalist and clears mData before any rows are added here.
		getHistoryData(bodyInfo.his);
		if (datalist != null) {
			// Resetting day_bak makes the first record open a new day header.
			day = "";
			day_bak = "";
			time = "";
			for (int i = 0; i < datalist.size(); i++) {
				RFDoorHistoryInfo curinfo = datalist.get(i);
				if (curinfo == null) {
					continue;
				}
				if (curinfo.time_stamp != 0) {
					setDataToMapList(curinfo.time_stamp);
				}
			}
			// The list width is 80 dp per row: 5 rows on a density-2 screen give 800 px. The
			// height of -1 is MATCH_PARENT.
			setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), -1, horList);
		}
	}

	/**
	 * 新历史记录
	 */
	private void setNewTimes() {

		if (null != mHistoryList) {
			day = "";
			day_bak = "";
			time = "";
			// This path clears mData itself, because getHistoryData does not run here; entries
			// with zero or negative timestamps are skipped.
			mData.clear();
			for (RfCommHistoryItem curinfo : mHistoryList) {
				if (null == curinfo || 0 >= curinfo.timestamp) {
					continue;
				}
				setDataToMapList(curinfo.timestamp);
			}
			setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), -1, horList);
		}
	}

	private void setHistorys() // 历史记录
	{
		if(mIsSupportNewHistory){
			setNewTimes();
		}else{
			setOldTimes();
		}
		// Scroll first, then notify the adapter that mData changed.
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	private void getHistoryData(RFDoorHistoryInfo[] his) {
		if (bodyInfo == null || obj == null) {
			return;
		}
		if (datalist != null) {
			datalist.clear();
		} else {
			datalist = new ArrayList<RFDoorHistoryInfo>();
		}
		mData.clear();
		if (null != his) {
			for (RFDoorHistoryInfo record : his) {
				// Records whose is_valid flag is false are dropped.
				if (record.is_valid) {
					datalist.add(record);
				}
			}
		}

		if (datalist.size() > 0) {
			// The order comes from RFDoorHistoryInfo's own comparison; lastTime below takes the
			// first element after this sort.
			Collections.sort(datalist);
			if (datalist.size() >= 200) {
				doorHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, 200));
			} else {
				doorHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			Log.Activity.e("DoorLockRecordActivity datalist.size = " + datalist.size());
			if (doorHistory != null) {
				// The assignment inside the call also updates the lastTime field.
				doorHistory.saveLastTimeToJSON(obj.sn, lastTime = datalist.get(0).time_stamp);
			}
		}

		locallist = doorHistory.getHistoryJsonData(obj.sn);
		// 本地历史记录与sdk历史记录去重
		boolean isNew = true;
		boolean isKnown = false;
		for (RFDoorHistoryInfo info : locallist) {
			isNew = true;
			for (int i = 0; i < datalist.size(); i++) {
				if (info.time_stamp == datalist.get(i).time_stamp) {
					isNew = false;
					isKnown = true;
					break;
				}
			}
			if (isKnown) {
				isKnown = false;
				break;
			}
			if (isNew) {
				datalist.add(info);
			}
		}

	}

	/**
	 * 将时间戳对应的字符串添加到ListView绑定的数据
	 * 
	 * @param timestamp
	 *            ：时间戳
	 */
	private void setDataToMapList(int timestamp) {
		// Timestamps are seconds; multiplying by 1000L in long arithmetic avoids int overflow when
		// converting to milliseconds.
		tDate.setTime(timestamp * 1000L);
		day = simpleDateFormat.format(tDate);
		time = simpleTimeFormat.format(tDate);
		System.out.println("--hhhh-day； " + day + "，time： " + time);
		// Empty day_bak means the first entry, which always opens a header. Example: 08:10 and
		// 09:30 on one day, then 07:00 the next, give header, 08:10, 09:30, header, 07:00.
		if (day_bak.equals("")) {
			day_bak = day;
			Map<String, Object> dateItem = new HashMap<String, Object>();
			dateItem.put("time", day);
			dateItem.put("date", true);
			mData.add(dateItem);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("time", time);
			mData.add(item);
		} else {
			if (day_bak.equals(day)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("time", time);
				mData.add(item);
			} else {
				Map<String, Object> dateItem = new HashMap<String, Object>();
				dateItem.put("time", day);
				dateItem.put("date", true);
				mData.add(dateItem);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("time", time);
				mData.add(item);
				day_bak = day;
			}
		}
	}

	private void sendSwitchCmd(boolean switchFlag) {
		int action = 0;
		if (switchFlag) {
			action = 1;
		} else {
			action = 0;
		}
		System.out.println("---cmd action: " + action);
		// With no group handles the command goes to this device; otherwise the identical command
		// goes to each group member and not to the single handle.
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 1, (byte) action);
		}else{
			for(int groupHandle:mGroupHandles){
				CLib.ClRFDevComCtrl(groupHandle, (byte) 0, (byte) 0, (byte) 1, (byte) action);
			}
		}
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 3 * 1000);
		// Redraws stay suspended until refreshRunnable fires or a callback calls refreshDevInfo,
		// which re-enables them.
		isEventRefresh = false;
	}

	/**
	 * 重置宽高
	 */
	private void setLayoutParams(int width, int height, View... views) {
		// Each view's existing params are mutated in place, so every view passed in must already
		// have layout params.
		for (View view : views) {
			ViewGroup.LayoutParams linParams = view.getLayoutParams();
			linParams.height = height;
			linParams.width = width;
			view.setLayoutParams(linParams);
		}
	}

	private void sendHistoryCmd() {
		// Fresh helper and empty datalist each time; lastTime is read back for this sn, provided a
		// device object is loaded.
		doorHistory = new DoorHistoryLocalUtil(this);
		datalist = new ArrayList<RFDoorHistoryInfo>();
		if (doorHistory != null && obj != null) {
			lastTime = doorHistory.getDoorLastTime(obj.sn);
		}
		Log.Activity.e("--DoorHistoryLocalUtil obj = " + lastTime);
		int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + ret + ", lastTime: " + lastTime);
	}

	// new history to list
	private void refreshNewHistoryListItemData() {
		// If the helper is gone, the list stays empty and setNewTimes clears the timeline.
		mHistoryList.clear();
		if (InductionTabActivity.sharedInductionHelper != null) {
			mHistoryList.addAll(InductionTabActivity.sharedInductionHelper.getAllHistories());
		}
		setNewTimes();
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}
}
