/*
 * Displays one RF sensor device's state: a detection count, a guard switch, a battery indicator
 * and a horizontal timeline of past trigger times. It also sends the guard command to this device
 * or to every handle of its group. The device is resolved from the "handle" intent extra by
 * refreshDevInfo, and every path into refreshUI calls it first so that bodyInfo is current.
 * Timeline data comes from one of two sources, chosen by mIsSupportMacbeeV2: the shared
 * InductionTabActivity helper, or the device's legacy history array merged with entries persisted
 * by DoorHistoryLocalUtil under the device serial, capped at 200 on save. setDataToMapList turns
 * timestamps into mData rows that HorizontalAdapter renders, using day/day_bak/time as state
 * shared across calls.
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
import com.galmevo.common.CommCmdHandler;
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

public class InductionControlActivity extends BaseActivity {
	private Bundle Extras;
	private AnimSwitchView induction_switch;
	private TextView txt_title,txt_unit,txt_count,tv_battery;
	private LinearLayout lin_mid;
	private HorizontalListView horList;
	private HorizontalAdapter horAdapter;
	SimpleDateFormat simpleTimeFormat = null;
	SimpleDateFormat simpleDateFormat = null;
	Date tDate = new Date();
	/**
	 * Rows for the timeline adapter. A day header row holds the formatted date under "time" plus
	 * "date"=true, and a time row holds only "time" as HH:mm.
	 */
	private List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	private int screenWidth;
	private int handle;
	private DevInfo devInfo = null;
	private Obj obj;
	private Slave slave;
	private boolean protectState = true;
	/**
	 * History read back from local JSON storage for this serial during getHistoryData.
	 */
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
	private SoundUtls soundUtls;
	 private DoorHistoryLocalUtil doorHistory;
	/**
	 * Legacy history behind the timeline: valid device entries sorted, then local entries
	 * appended. sendHistoryCmd replaces it with an empty list.
	 */
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Start point passed to ClRFDevQueryHistory. sendHistoryCmd loads it from storage, and
	 * getHistoryData sets it to the first entry's timestamp after sorting.
	 */
	private int lastTime = 0;
	private HmBodyInfo bodyInfo;
	private SlashBatteryView img_battery;
	private BatteryNewView mBattery;
	/**
	 * Selects both the history source and the battery rendering. refreshDevInfo sets it from
	 * is_support_new_history and forces it true when rfdev.is_support_macbee_v20 is set.
	 */
	private boolean mIsSupportMacbeeV2 = false;
	/**
	 * Snapshot of the shared helper's histories, rebuilt on each refreshNewHistoryListItemData.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	private boolean isFrist = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		doorHistory = new DoorHistoryLocalUtil(this);
		simpleTimeFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
		// The day format puts a localized month label between month and day digits.
		simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd",Locale.getDefault());
		setContentView(R.layout.page_rf_induction);
		getExtraData();
		initSound();
		// If the handle does not resolve to a device with body info, the offline alert is shown
		// and the activity finishes.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		}else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	private void initSound(){
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Returns false when no object is found for the handle. Otherwise it returns whether bodyInfo
	 * is set, which requires a Slave of rf type 7 or 56 carrying private data.
	 */
	private boolean refreshDevInfo() {
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		if(obj != null) {
			if(obj.dev_info != null) {
				devInfo = obj.dev_info;
				if(obj instanceof Slave) {
					slave = (Slave)obj;
					if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && 
							(slave.rfdev.dev_type == 7 || slave.rfdev.dev_type == 56)) {
						bodyInfo= (HmBodyInfo)slave.rfdev.dev_priv_data;
						if (bodyInfo != null) {
							mIsSupportMacbeeV2 = bodyInfo.is_support_new_history;
						}
						if (slave.rfdev != null && slave.rfdev.is_support_macbee_v20) {
							mIsSupportMacbeeV2 = true;
						}
					}
				}
			}
			// The base status check runs with event 0 whenever an object is found, even without
			// body info.
			checkStatus(0, handle, devInfo);
			return bodyInfo != null;
		}
		
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Legacy history only: saves up to the first 200 entries of datalist and lastTime under
		// the device serial. sendHistoryCmd later reads the last time back through
		// getDoorLastTime.
		if (!mIsSupportMacbeeV2 && doorHistory != null && !datalist.isEmpty() && obj != null) {
			if (datalist.size() >= 200) {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, 200));
			} else {
				doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
			}
            doorHistory.saveLastTimeToJSON(obj.sn , lastTime);
            Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
		
	}

	@Override
	protected void initSubView(){
		super.initSubView();
		lin_mid = (LinearLayout)this.findViewById(R.id.lin_mid);
		txt_title = (TextView) this.findViewById(R.id.txt_center_title);
		txt_unit = (TextView) this.findViewById(R.id.txt_count_unit);
		txt_count = (TextView) this.findViewById(R.id.txt_count);
		tv_battery = (TextView)findViewById(R.id.tv_battery);
		img_battery = (SlashBatteryView)findViewById(R.id.img_battery);
		img_battery.setBatteryFewValue(20);
		mBattery= (BatteryNewView)findViewById(R.id.bv_induction_battery);
		induction_switch = (AnimSwitchView)findViewById(R.id.induction_switch);
		induction_switch.setmLeftIc(this.getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(this.getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced),getString(R.string.rf_ds_switch_unproteced));
		/** 切换是否生效 */
		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isOn) {
				soundUtls.playSound(1);
				// The handler passes isOn to doFirst and doLast, and both send the switch
				// command.
				cmdHandler.onHappened(0x00, isOn);
			}
		});
		horList = (HorizontalListView)findViewById(R.id.horList);
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);
		setViewsByScreen();
	};

	@Override
	protected void onResume(){
		super.onResume();
		// New-history devices reload from the shared helper and mark the history page as not left,
		// while others query the device for history since lastTime. Either way a refresh is
		// requested.
		if (refreshDevInfo()) {
			if (mIsSupportMacbeeV2 && InductionTabActivity.sharedInductionHelper != null) {
				InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(false);
				refreshNewHistoryListItemData();
			} else {
				sendHistoryCmd();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, devInfo);
		}
		
	}

	/**
	 * Rebuilds datalist from the device's history array: it keeps valid entries, sorts them, saves
	 * up to 200, and records the first entry's timestamp as lastTime. It then appends stored local
	 * entries.
	 */
	private void getHistoryData(RFDoorHistoryInfo lis[]){
		if(bodyInfo!=null && obj != null) {
			if(datalist != null) {
				datalist.clear();
			}else
				datalist = new ArrayList<RFDoorHistoryInfo>();
			// Clearing mData here resets the legacy timeline before setOldTimes rebuilds it.
			// setNewTimes clears it itself.
			mData.clear();
			if(lis != null) {
				for(RFDoorHistoryInfo info:lis) {
					if(info.is_valid)
						datalist.add(info);
				}
			}
			if(datalist.size() > 0) {
				Collections.sort(datalist);
				if(datalist.size()>=200){
                	doorHistory.saveHistoryToJSON(obj.sn , datalist.subList(0, 200));
                } else {
                	doorHistory.saveHistoryToJSON(obj.sn , datalist);
                }
				Log.Activity.e("DoorLockRecordActivity datalist.size = " +datalist.size());
				if(doorHistory != null) {
                    doorHistory.saveLastTimeToJSON(obj.sn , lastTime = datalist.get(0).time_stamp);
				}
			}
			locallist = doorHistory.getHistoryJsonData(obj.sn);
			boolean is_break = false;

			// Merging stops at the first local entry whose timestamp already appears. Example:
			// device entries 500 and 400 with local 400, 300 stop at 400, so 300 is not appended.
			// Local 350, 300 are both appended.
			for(RFDoorHistoryInfo info: locallist){
				boolean is_add = true;
				
				for(int i = 0; i< datalist.size(); i++) {
					if(info.time_stamp == datalist.get(i).time_stamp){
						is_break = true;
						is_add = false;
						break;
					}
				}
				if(is_break)
					break;
				if(is_add) {
					datalist.add(info);
				}
			}
		}
	}

	/**
	 * The middle panel becomes a square of 60% of the screen width, and text sizes derive from the
	 * width. Width 1080 gives a 648px panel and a count of 154px in English (1080/7) or 216px
	 * otherwise, plus a 54px title and a 49px unit, each converted to dip.
	 */
	private void setViewsByScreen(){
		screenWidth = MyUtils.getGuideScreenWidth();
		int size = (int) (screenWidth*0.6F);
		setLayoutParams(size, size, lin_mid);
		if(language.equals("en"))
			size = screenWidth/7;
		else 
			size = screenWidth/5;
		txt_count.setTextSize(MyUtils.px2dip(this, size));
		size = screenWidth/20;
		txt_title.setTextSize(MyUtils.px2dip(this, size));
		size = screenWidth/22;
		txt_unit.setTextSize(MyUtils.px2dip(this, size));
	}
	/**
	 * Overwrites width and height on each view's existing layout params, so each view must already
	 * have params.
	 */
	private void setLayoutParams(int width,int height,View... contain) {
		for(View v : contain){
			ViewGroup.LayoutParams linearParams = v.getLayoutParams();
			linearParams.height = height;
			linearParams.width = width;
			v.setLayoutParams(linearParams);
		}
	}
	/**
	 * Values of 1000 or more display as 999.
	 */
	private void setCount(int value){
		if(value >= 1000){
			txt_count.setText("999");
		}else{			
			txt_count.setText(""+(value));
		}
	}

	private void setSwitch(boolean state){
		induction_switch.animSwitch(state);
	}

	private void setBattery(int battary) {
		if (mIsSupportMacbeeV2) {
			setMacbeeV2Battery(battary);
		} else if (RFInductionS6Dev.isMyDev(slave)) {
			setS6Battery(battary);
		}else {
			setDefaultBattery(battary);
		}
		
		
	}

	/**
	 * Values 0–100 are drawn as a percentage with a low-power threshold of 15, and 104 and 105
	 * select the charging and charged displays. Any other value hides the indicator but keeps its
	 * space.
	 */
	private void setS6Battery(int battary) {
		img_battery.setVisibility(View.GONE);
		mBattery.setVisibility(View.VISIBLE);
		if (battary >= 0 && battary <= 100) {
			mBattery.setLowPowerInterval(15);
			mBattery.setPower(battary);
		} else {
			switch (battary) {
			case 104:
				mBattery.setPowerCharging();
				break;
			case 105:
				mBattery.setPowerCharged();
				break;
			default:
				mBattery.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * Accepts only coded values: 103 low, 102 full, 104 charging, 105 charged. Anything else,
	 * including a 0–100 percentage, leaves the icon invisible.
	 */
	private void setDefaultBattery(int battary) {//竖向电量
		mBattery.setVisibility(View.GONE);
		img_battery.setVisibility(View.VISIBLE);
		if(battary == 103) {
			img_battery.setBatteryLow();
		}else if(battary == 102) {
			img_battery.setBatteryFull();
		} else if (battary == 104){
			img_battery.setBatteryCharging();
 		}else if (battary == 105) {
			img_battery.setBatteryCharged();
 		}
 		else{
 			img_battery.setVisibility(View.INVISIBLE);
 		}
	}

	/**
	 * Takes the same codes as setDefaultBattery plus raw 0–100 percentages. Other values remove
	 * the icon from layout instead of just hiding it.
	 */
	private void setMacbeeV2Battery(int battary) {
		mBattery.setVisibility(View.GONE);
		img_battery.setVisibility(View.VISIBLE);
		switch (battary) {
		case 102:
			img_battery.setBatteryFull();
			break;
		case 103:
			img_battery.setBatteryLow();
			break;
		case 104:
			img_battery.setBatteryCharging();
			break;

		case 105:
			img_battery.setBatteryCharged();
			break;
		default:
			if (battary >=0 && battary<=100) {
				img_battery.setPower(battary);
			}else{
				img_battery.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Rebuilds mData from the selected source, then scrolls to getNextX before notifying the
	 * adapter.
	 */
	private void setHistorys() {
		if (mIsSupportMacbeeV2) {// new
			setNewTimes();
		} else {// old
			setOldTimes();
		}
		
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets the day state so the first timestamp starts a header, and skips zero timestamps.
	 * horList is widened to 80dp per row with height -1 (match parent): 3 rows give 240dp
	 * converted to px.
	 */
	private void setOldTimes(){
		getHistoryData(bodyInfo.his);
		if(datalist != null){
            day = "";
            day_bak = "";
            time = "";
            for(int i = 0; i<datalist.size();i++){
                RFDoorHistoryInfo info = datalist.get(i);
                if(info != null && info.time_stamp != 0){
                    setDataToMapList(info.time_stamp);
                }
            }
            setLayoutParams(MyUtils.dip2px(this, 80)*mData.size(), -1, horList);
	    }
	}

	/**
	 * Skips non-positive timestamps, and clears mData itself since getHistoryData is not called on
	 * this path.
	 */
	private void setNewTimes(){
		if (mHistoryList != null) {
	        day = "";
	        day_bak = "";
	        time = "";
	        mData.clear();
	        for (RfCommHistoryItem historyItem : mHistoryList) {
	        	if(historyItem != null && historyItem.timestamp > 0){
					setDataToMapList(historyItem.timestamp);
				}
			}
	        setLayoutParams(MyUtils.dip2px(this, 80)*mData.size(), -1, horList);
		}
	}
    
    /**
     * Grouping state for setDataToMapList. day_bak is the last day emitted and must be reset to
     * empty before each rebuild, or the first entry gets no header.
     */
    String day = "";
    String day_bak = "";
    String time = "";
    /**
     * att_time is in seconds and is multiplied as a long, so 1,600,000,000 s becomes
     * 1,600,000,000,000 ms without int overflow. A header precedes the first entry and each day
     * change: times on day A, day A, day B give rows [A header, time, time, B header, time].
     */
    private void setDataToMapList(int att_time){
        tDate.setTime((long)(att_time)*1000L);
        day = simpleDateFormat.format(tDate);
        time = simpleTimeFormat.format(tDate);
		System.out.println("--hhhh-day； " +day +"，time： " + time);
        if(day_bak.equals("")){
            day_bak = day;
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("time", day);
            map.put("date", true);
            mData.add(map);
            map = new HashMap<String,Object>();
            map.put("time", time);
            mData.add(map);
        }else if(day_bak.equals(day)){
        	 Map<String,Object> map = new HashMap<String,Object>();
             map.put("time", time);
             mData.add(map);
        }else{
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("time", day);
            map.put("date", true);
            mData.add(map);
            map = new HashMap<String,Object>();
            map.put("time", time);
            mData.add(map);
            day_bak = day;
        }
    }

	/**
	 * Caches a row's three views so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		ImageView img_hline;
	    TextView txt_time;
	    ImageView  img_vline;
	}

	public class HorizontalAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater mInflater;
		public HorizontalAdapter(Context cxt) {
			context = cxt;
	    	mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Map<String,Object> getItem(int index) {
			return mData.get(index);
		}
		@Override
		public long getItemId(int index) {
			return 0;
		}
		/**
		 * Rows are recycled through the ViewHolder tag. The last row hides its connecting vertical
		 * line, and header rows use the white horizontal line.
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder = null;
	    	if(view == null){
	    		holder = new ViewHolder();
	    		view = mInflater.inflate(R.layout.liststyle_rf_induction, null);
	    		holder.img_hline = (ImageView)view.findViewById(R.id.img_line_top);
	    		holder.txt_time = (TextView)view.findViewById(R.id.txt_time);
	    		holder.img_vline = (ImageView)view.findViewById(R.id.img_vline);
	    		view.setTag(holder);
	    	}else{
	    		holder = (ViewHolder) view.getTag();
	    	}
	    	if(mData.get(index).get("time") != null){
	    		holder.txt_time.setText((String) mData.get(index).get("time"));
	    	}
	    	if(index == mData.size()-1){
	    		holder.img_vline.setVisibility(View.INVISIBLE);
	    	}else{
	    		holder.img_vline.setVisibility(View.VISIBLE);
	    	}
	    	if(mData.get(index).get("date") != null){
	    		holder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
	    	}else{
	    		holder.img_hline.setImageResource(R.drawable.induction_time_horline);
	    	}
			return view;
		}
	}
	

	/**
	 * Shows the alternate middle background for one second, then restores it and requests a
	 * refresh. The Handler is bound to the calling thread's looper.
	 */
	private void changeMidbgOnce() {
		lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
				cmdHandler.doRefreshNow();
			}
		}, 1000);
	}
	
	
	private void sendSwitchCmd(boolean isOn) {
		int value = isOn?1:0;
		System.out.println("---cmd action: " + value);
		// With no group handles the command goes to this device only; otherwise it goes to every
		// handle in the group. On sends 1.
		if(MyUtils.isArrayEmpty(mGroupHandles))
			CLib.ClRFDevComCtrl(handle, (byte)0x00, (byte)0x00, (byte)1, (byte)value);
		else {
			for(int h : mGroupHandles)
				CLib.ClRFDevComCtrl(h, (byte)0x00, (byte)0x00, (byte)1, (byte)value);
		}
	}
    
	/**
	 * Replaces doorHistory and empties datalist, so onPause saves nothing until getHistoryData
	 * refills it. It then queries device history from the stored last time, and lastTime keeps its
	 * prior value if obj is null.
	 */
	private void sendHistoryCmd() {	
		doorHistory = new DoorHistoryLocalUtil(this);
		datalist = new ArrayList<RFDoorHistoryInfo>();
		
        if(doorHistory != null && obj != null){
            lastTime = doorHistory.getDoorLastTime(obj.sn);
        }
        
        Log.Activity.e("--DoorHistoryLocalUtil obj = "+lastTime);
		int r = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + r +", lastTime: "+lastTime);
	}

	/**
	 * doRefresh repaints only when refreshDevInfo succeeds, which keeps refreshUI from
	 * dereferencing a null bodyInfo.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int what, Object obj) {
			sendSwitchCmd((Boolean)obj);
		}
		@Override
		public void doFirst(int what, Object obj) {
			sendSwitchCmd((Boolean)obj);
		}
		@Override
		public void doRefresh() {
			if(refreshDevInfo()){
				 refreshUI();				
			}
		}
	};

	/**
	 * setHistorys relies on mIsSupportMacbeeV2 and bodyInfo.his as just set by refreshDevInfo.
	 */
	private void refreshUI() {
		setCount(bodyInfo.detectd_num);
		induction_switch.immeSwitch(bodyInfo.is_guard);
		setBattery(bodyInfo.battary);
		setHistorys();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sound pool created in initSound.
		soundUtls.release();
	}

	/**
	 * Events 1–4 and 11 rerun the status check and request a command refresh. 1298 shows a failure
	 * toast and refreshes. 1284 flashes the panel. 1285 starts a helper history query, and
	 * 1286/1291 pull its results into the timeline, both only for new-history devices.
	 */
	@Override
	public void CallbackHandler(int event, int handle, int data) {
		Log.CLib.i(String.format("---Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event ,handle , data));
		super.CallbackHandler(event, handle, data);
		switch(event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			checkStatus(event, handle, devInfo);
			cmdHandler.doCmdRefresh();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doRefreshNow();
			break;
		case 1284:
			// The handle parameter shadows the field, so this.handle is needed to compare against
			// the displayed device.
			if(handle == this.handle) {
				changeMidbgOnce();
			}
			break;
		case 1285:
			if(mIsSupportMacbeeV2){
				if (InductionTabActivity.sharedInductionHelper != null) {
					InductionTabActivity.sharedInductionHelper.startQueryHistory();
				}
			}
			
			break;
		case 1286:
		case 1291:
			if(mIsSupportMacbeeV2){
				if (InductionTabActivity.sharedInductionHelper != null) {
					InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
			}
			
			break;
		default:
			break;
		}
	}
	


	/**
	 * Copies every history from the shared helper, leaving the list empty when the helper is null,
	 * then rebuilds and scrolls the timeline as setHistorys does.
	 */
	private void refreshNewHistoryListItemData() {
		mHistoryList.clear();
		if (InductionTabActivity.sharedInductionHelper != null) {
			mHistoryList.addAll(InductionTabActivity.sharedInductionHelper.getAllHistories());
		}
		setNewTimes();
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	
}
