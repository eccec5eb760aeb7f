/*
 * Shows and controls the alarm state of one wireless detector, chosen by the handle passed in the
 * intent, as an animated circle, a battery level, a pause countdown and a scrolling history curve.
 * refreshDevInfo reloads the device object and its detector stat, and refreshUI redraws everything
 * from that stat. Both run on device callbacks, on cmdHandler refreshes and after the delayed
 * refreshRunnable. Pause, resume and stop requests go to the device through CLib; on success the
 * local stat changes at once, and isEventRefresh blocks refreshUI for ten seconds. History comes
 * from HistoryRecordAgent when new or v2 history is supported, and otherwise from device records
 * merged with history saved locally in onStop.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelViewDialogAttach;
import com.ixnezo.common.CustomWheelViewHelper.OnCustomWheelDialogDefaultListener;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * 无线传感器开启/关闭等状态控制
 *
 */
public class SensorControlActivity extends BaseActivity {

	/**
	 * Shared by getFormatTime, which applies a new pattern before each format, so the initial
	 * pattern is never used for output.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

	/**
	 * Command ids that sendCommCmd maps to onClickAlarmPause and onClickAlarmStop when cmdHandler
	 * passes them to doFirst or doLast.
	 */
	private static final int KEY_PAUSE = 1;

	private static final int KEY_STOP = 2;


	/**
	 * Built in initResources: hours and minutes for each curve point, and year plus month-day for
	 * the date titles in refreshHistory.
	 */
	private SimpleDateFormat simpleDateFormat;
	private	SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;

	private CircleFlowView mCircleFlowView;
	private TextView tvAlarmTime;
	private TextView tvCenter;
	private TextView tvAlarmTitle;
	private TextView tvAlarmMsg;
	private ImageButton ibCheck;

	private Resources mResources;

	private CommHistoryUtils commHistoryUtils;

	/**
	 * loCalendar is set once by initCalendar. localHis holds history read from local storage in
	 * onResume and merged in refreshHistory.
	 */
	private Calendar loCalendar;
	private List<CommHistory> localHis;

	/**
	 * One day in milliseconds (86,400,000) is the step of each window shift in refreshHistory, and
	 * maxDecNum caps that walk at 365 days.
	 */
	private long oneDayM = 86400 * 1000;
	private int maxDecNum = 365;

	/**
	 * Length in ms of the demo alarm started by tapping the circle.
	 */
	private int SHOW_TIME = 2000;

	/**
	 * Delay in ms after a successful pause or stop before refreshRunnable lets redraws happen
	 * again.
	 */
	private int refreshSpace = 10 * 1000;
	private int querySpace = 5;
	/**
	 * totalHis is the merged history shown by refreshHistory and saved in onStop. lastTime is the
	 * time_stamp of the first record after sorting, and it is passed to the device query and saved
	 * with the list.
	 */
	private List<CommHistory> totalHis = new ArrayList<>(100);
	private int lastTime = 0;
	private boolean isSupportNewHistory = false;
	private boolean isSupportV2History = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	/**
	 * Builds a date title row with mPointColor -1. A negative time gives the not-synchronized
	 * labels instead of a year and month-day.
	 */
	private CurveScrollData buildTimeTitle(long time){
		CurveScrollData data = new CurveScrollData();
		if (time < 0){
			//尚未同步时间
			data.mAction = getString(R.string.lock_time);
			data.mTime = getString(R.string.lock_unsynchronous);
		} else {
			data.mAction = getFormatTime("yyyy", time);
			data.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", time);
		}
		data.mPointColor = -1;
		return data;
	}

	/**
	 * Same kind of title row, built from a Date with the formats from initResources and used by
	 * refreshHistory.
	 */
	private CurveScrollData buildTimeTitle(Date date){
		CurveScrollData data = new CurveScrollData();
		data.mAction = simpleDateFormatYear.format(date);
		data.mTime = simpleDateFormatDay.format(date);
		data.mPointColor = -1;
		return data;
	}

	/**
	 * curvList backs the adapter handed to the CurveScroll. Both history builders clear and refill
	 * it before calling notifyDataSetChanged.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		@Override
		public int getCount() {
			return curvList.size();
		}

		@Override
		public CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}
	};

	/**
	 * False while a locally sent pause or stop waits for refreshRunnable. During that time
	 * refreshUI and the device callbacks skip redraws, until the flag turns true again.
	 */
	private boolean isEventRefresh = true;

	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isEventRefresh = true;
			if(refreshDevInfo())
				refreshUI();
		}
	};

	/**
	 * isDemoStatus makes refreshCircleUI show the alarm look. remainTime is the pause countdown in
	 * seconds, lowered by TimeRefreshHandler.
	 */
	private boolean isDemoStatus = false;
	private int remainTime = 0;

	private String sensorName = "";
	private Bitmap mBitmap;

	// 初始化圆形动画控件
	private void initFlowView(){
		int circleSrc = 0;		// 外层圆动画
		int bodySrc = 0;		// 圆中心图标

		// Picks the circle animation index and the center image by mDevType. Types not listed keep
		// circleSrc 0 and leave mBitmap unchanged. For en, a space goes before the names that
		// refreshCircleUI appends to the notice text.
		if (14 == mDevType || 64 == mDevType){
			circleSrc = 0;
			bodySrc = R.drawable.co_icon;
			mBitmap = readBitMap(getApplicationContext(), bodySrc);
			sensorName = "CO";
			if (language.equals("en")){
				sensorName = " " + sensorName;
			}
		} else if (15 == mDevType){
			circleSrc = 1;
			bodySrc = R.drawable.smoke_ic;
			mBitmap = readBitMap(getApplicationContext(), bodySrc);
			sensorName = getString(R.string.slave_rf_gas_smoke);
		} else if (11 == mDevType) {
			circleSrc = 2;
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
			sensorName = getString(R.string.slave_rf_gas_desp);
		} else if (21 == mDevType){
			circleSrc = 3;
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
			sensorName = "SOS";
			if (language.equals("en")){
				sensorName = " " + sensorName;
			}
		}


		// mCircleFlowView must already have been found by initSubView.
		mCircleFlowView.initFlowView(mBitmap, circleSrc);
	}

	/**
	 * Decodes a raw resource at 2 bytes per pixel with RGB_565. The stream is closed after
	 * decoding, and a close failure is only printed.
	 */
	private Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sets the title, the message and the circle animation from commStat. The demo and a real
	 * alarm give the same alarm look.
	 */
	private void refreshCircleUI(){
		if (null == commStat){
			return;
		}

		// 动画和标题状态
		boolean bAction = commStat.is_alarm;
		boolean isForegound = commStat.is_alarm;
		String sTitle;
		String sContent;
		if (isDemoStatus){
			sTitle = getString(R.string.slave_rf_alarminfo_alarm);
			sContent = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
			bAction = true;
			isForegound = true;
		} else if (commStat.is_alarm){
			sTitle = getString(R.string.slave_rf_alarminfo_alarm);
			sContent = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
			bAction = true;
			isForegound = true;
		} else {
			sTitle = getString(R.string.is_guard_open);
			sContent = getString(R.string.slave_rf_senser_desp_noti_no) + sensorName;
		}

		// For type 21 the title and message stay empty, and the center text switches between SOS
		// and the re-alarm string.
		if (21 == mDevType){
			sTitle = "";
			sContent = "";
			if (commStat.is_alarm || isDemoStatus){
				tvCenter.setText("SOS");
			} else {
				tvCenter.setText(getString(R.string.slave_rf_alarminfo_realarm));
			}
		}

		tvAlarmTitle.setText(sTitle);
		tvAlarmMsg.setText(sContent);

		// The animation changes only when its on/off state differs, so repeated refreshes don't
		// restart it.
		if (bAction != mCircleFlowView.getStatus()) {
			mCircleFlowView.setStatus(bAction);
			mCircleFlowView.setFlowStatus(isForegound);
		}
	}

	// 刷新电池电量
	private void refreshPowerStatus(int electricVal){
		// Type 11 shows no battery. For other types, 103, 102, 104 and 105 pick the low, full,
		// charging and charged states, 0 to 100 is shown as a percentage, and any other value
		// hides the icon.
		tvPower.setVisibility(View.INVISIBLE);
		if (11 == mDevType) {
			imgvPower.setVisibility(View.INVISIBLE);
		} else {
			imgvPower.setVisibility(View.VISIBLE);
			switch (electricVal){
				case 103:
					imgvPower.setBatteryLow();
					break;
				case 102:
					imgvPower.setBatteryFull();
					break;
				case 104:
					imgvPower.setBatteryCharging();
					break;
				case 105:
					imgvPower.setBatteryCharged();
					break;
				default:
					if (electricVal >= 0 && electricVal <= 100) {
						imgvPower.setPower(electricVal);
					} else {
						imgvPower.setVisibility(View.INVISIBLE);
					}
					break;
			}
		}
	}

	private void dealErrorStatus(){
		// Called after device callbacks, in onResume and on each alarm sound tick, so an offline
		// device stops both the countdown and the sound.
		if (view_dev_offline != null && view_dev_offline.getVisibility() == View.VISIBLE){
			stopCountDown();
			stopAlarmSound();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mCircleFlowView = (CircleFlowView) findViewById(R.id.circleflowview);
		imgvPower = (SlashBatteryView) findViewById(R.id.imgv_ws_power);
		imgvPower.setBatteryFewValue(20);
		tvPower = (TextView) findViewById(R.id.tv_ws_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		tvAlarmTime = (TextView) findViewById(R.id.txtv_ws_alarm_time);
		tvCenter = (TextView) findViewById(R.id.txtv_center);
		tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck = (ImageButton) findViewById(R.id.btn_check);
		// Both the button and the circle route their clicks to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(mCircleFlowView);

		dCurveScroll.setCurveScrollAdapter(adapter);

		// For type 21 the button cancels the alarm and gets the cancel image, and
		// refreshStopButton never changes it for that type.
		if (21 == mDevType){
			ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		switch (view.getId()){
			case R.id.btn_check:
				// Plays a click sound, then stops the alarm for type 21, or pauses or resumes it
				// for other types.
				soundUtls.playSound(1);
				if (21 == mDevType){
					onClickAlarmStop();
				} else {
					onClickAlarmPause();
				}
				break;
			case R.id.circleflowview:
				onClickDemo();
				break;
		}
	}

	// 停止声音和振动
	private void onClickAlarmStop(){
		if (null == commStat){
			return;
		}
		// The sound and the button change only when the device accepts the clear command, and
		// sendStopCmd has already cleared is_alarm.
		if (sendStopCmd()){
			stopAlarmSound();
			refreshStopButton();		// 刷新停止按钮
			refreshCircleUI();			// 刷新UI
		}
	}

	// 暂停或恢复安防
	private void onClickAlarmPause(){
		if (null == commStat){
			return;
		}

		// sendPauseCmd(0) also sets is_pause_alarm to false. The button then shows the pause image
		// again, and the alarm sound restarts if the device is still alarming.
		if (commStat.is_pause_alarm){// 恢复命令
			if (sendPauseCmd(0)){
				AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
				stopCountDown();
				refreshCountDownTxt(0);
				refreshStopButton();	// 刷新停止按钮
				if (commStat.is_alarm){// 如果在报警状态
					startAlarmSound();
				}
			}
		} else {
			// 选择暂停的时间
			showPauseTimeDialog();
		}
	}

	// demo模拟报警
	private void onClickDemo(){
		if (null == commStat){
			return;
		}
		// Ignored during a running demo or a real alarm. The demo plays sound 4 at its start and
		// end and reverts after SHOW_TIME (2000 ms) through postHandler, which onDestroy clears.
		if (isDemoStatus || commStat.is_alarm){
			return;
		}
		isDemoStatus = true;
		AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
		refreshCircleUI();
		soundUtls.playSound(4);
		postHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				soundUtls.playSound(4);
				isDemoStatus = false;
				refreshCircleUI();
			}
		}, SHOW_TIME);
	}

	// 刷新暂停键图标
	private void refreshStopButton(){
		if (null == commStat){
			return;
		}

		// Hidden when no countdown runs and there is no alarm. Otherwise, types other than 21 show
		// the start image while paused and the pause image when not paused.
		if (remainTime <= 0 && !commStat.is_alarm){
			ibCheck.setVisibility(View.GONE);
		} else {
			ibCheck.setVisibility(View.VISIBLE);
			if (21 != mDevType){
				if (commStat.is_pause_alarm){
					ibCheck.setImageResource(R.drawable.btn_start);
				} else {
					ibCheck.setImageResource(R.drawable.btn_pause);
				}
			}
		}
	}

	// 刷新倒计时Text
	private void refreshCountDownTxt(int time){
		int second;
		int minute;
		String minStr;
		String secStr;

		// Shows time in seconds as mm:ss with two-digit parts: 65 gives 01:05 and 900 gives 15:00.
		// Zero or less hides the text.
		if (time <= 0){
			// 不显示
			tvAlarmTime.setVisibility(View.INVISIBLE);
		} else {
			// 显示
			minute = time/60;
			second = time%60;
			StringBuffer minuteSB = new StringBuffer();
			StringBuffer secondSB = new StringBuffer();
			if (minute < 10){
				minuteSB.append("0");
			}
			minuteSB.append(minute);
			if (second < 10){
				secondSB.append("0");
			}
			secondSB.append(second);
			minStr = minuteSB.toString();
			secStr = secondSB.toString();
			tvAlarmTime.setVisibility(View.VISIBLE);
			tvAlarmTime.setText(minStr + ":" + secStr);
		}
	}

	// 刷新整体UI
	private void refreshUI(){
		// Skipped while isEventRefresh is false, so a local pause or stop is not overwritten by
		// older device state before refreshRunnable runs.
		if (null == commStat || !isEventRefresh){
			return;
		}
		// 刷新动画
		refreshCircleUI();

		// 刷新电量
		refreshPowerStatus(commStat.abc_battery);

		// 刷新曲线
		if (isSupportNewHistory || isSupportV2History){
			// New or v2 history comes from HistoryRecordAgent; otherwise the device records are
			// merged with local history.
			refreshNewHistory();
		} else {
			refreshHistory();
		}

		// Type 21 has no pause, so its sound and button follow is_alarm directly.
		if (21 == mDevType){
			if (commStat.is_alarm){
				startAlarmSound();
				ibCheck.setVisibility(View.VISIBLE);		// SOS时一直可以解除报警
			} else {
				stopAlarmSound();
				ibCheck.setVisibility(View.INVISIBLE);
			}
		} else {
			// 刷新安防
			if (commStat.is_pause_alarm){
				// 启动倒计时
				if (null != alarm_time && null != alarm_time.time && alarm_time.time.length >= 3){
					// alarm_time.time[0] is compared with the current time in epoch seconds. For
					// example, time[0] = now + 600 gives remainTime 600, a ten-minute countdown. A
					// past value leaves remainTime and the countdown as they were.
					int curr = (int) (System.currentTimeMillis()/1000);
					int surplus = alarm_time.time[0] - curr;
					if (surplus > 0){
						remainTime = surplus;
						tvAlarmTime.setVisibility(View.VISIBLE);
						startCountDown();
					}
				}
				// While paused, the alarm sound is stopped even if is_alarm is set.
				stopAlarmSound();
			} else {
				tvAlarmTime.setVisibility(View.GONE);
				stopCountDown();

				// 刷新声音
				if (commStat.is_alarm){	// 如果没有在暂停报警就要刷新报警
					startAlarmSound();
				} else {
					stopAlarmSound();
				}
			}

			// 刷新停止键
			refreshStopButton();
		}
	}

	/**
	 * Sends the pause time in seconds, and onClickAlarmPause sends 0 to resume. On success the
	 * local stat changes at once and redraws are held for refreshSpace. removeCallbacks first
	 * restarts that ten-second window instead of queuing a second runnable. On failure CLib shows
	 * the error and false is returned.
	 */
	private boolean sendPauseCmd(int time){
		boolean bRet = false;
		if (null == commStat){
			return bRet;
		}
		int result = CLib.ClRfSetAlarmTime(handle, (byte)0x01, time);
		if (result == 0){
			bRet = true;
			remainTime = time;
			isEventRefresh = false;
			commStat.is_pause_alarm = time > 0;
			postHandler.removeCallbacks(refreshRunnable);
			postHandler.postDelayed(refreshRunnable, refreshSpace);
		} else {
			Log.Activity.e("send cmd failed, ret = " + result);
			CLib.showRSErro(getApplicationContext(), result);
		}
		return bRet;
	}


	/**
	 * Sends the alarm clear command. On success it clears is_alarm locally and holds redraws for
	 * refreshSpace, like sendPauseCmd.
	 */
	private boolean sendStopCmd(){
		boolean bRet = false;
		if (null == commStat){
			return bRet;
		}
		int result = CLib.ClRfSetAlarmClc(handle);
		if (result == 0){
			bRet = true;
			commStat.is_alarm = false;
			isEventRefresh = false;
			postHandler.removeCallbacks(refreshRunnable);
			postHandler.postDelayed(refreshRunnable, refreshSpace);
		} else {
			Log.Activity.e("send cmd failed, ret = " + result);
			CLib.showRSErro(getApplicationContext(), result);
		}
		return bRet;
	}

	/**
	 * Index of the chosen wheel value. onScrollFinish keeps it current and onSure reads it.
	 */
	private int mSelIndex;
	private void showPauseTimeDialog(){
		ArrayList<String> dataSource = new ArrayList<String>();
		// Wheel values in minutes are 5, 10, 15, then 30, 45, 60. The start index 2 is the 15
		// named in the description.
		for (int i=1; i<=3; i++){
			dataSource.add(String.valueOf(i * 5));
		}

		for (int i=2; i<=4; i++){
			dataSource.add(String.valueOf(i * 15));
		}
		mSelIndex = 2;
		CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
				.wheelDesc("15" + getString(R.string.slave_rf_pause_desp))
				.addDataSource(dataSource)
				.label(getString(R.string.timeformat_min))
				.currentValue(mSelIndex);
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(item);
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... results) {
				int repeat = 0;
				int time = 0;
				// Index 0 to 2 gives (index + 1) * 5 minutes and index 3 to 5 gives (index - 1) *
				// 15, so index 4 gives 45. The minutes are sent as seconds, so 15 becomes 900.
				if (mSelIndex < 3){
					repeat = mSelIndex + 1;
					time = repeat * 5;
				} else if (mSelIndex < 6){
					repeat = mSelIndex - 1;
					time = repeat * 15;
				}
				if (sendPauseCmd(time * 60)){
					startCountDown();
					stopAlarmSound();
					refreshStopButton();
					// remainTime was just set by sendPauseCmd, so a 900 second pause shows 14:59.
					refreshCountDownTxt(remainTime-1);	// 表盘重新刷新,
				}
			}

			@Override
			public void onScrollFinish(CustomWheelViewDialogAttach attach, int wheel, String value, int index) {
				// Works out the same minutes as onSure to update the description text under the
				// wheel.
				mSelIndex = index;
				int repeat = 0;
				int time = 0;
				if (mSelIndex < 3){
					repeat = mSelIndex + 1;
					time = repeat * 5;
				} else if (mSelIndex < 6){
					repeat = mSelIndex - 1;
					time = repeat * 15;
				}
				attach.wheel1Desp.setText(time + getString(R.string.slave_rf_pause_desp));
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.slave_rf_pause),
				items, listener);
	}

	// 返回曲线历史
	private CommDetectorHistory [] getHistories(){
		// Returns null unless the device object holds CommDetector data. Its his array feeds
		// refreshHistory.
		if(obj == null || obj.dev_info == null)
			return null;
		Slave slave = (Slave)obj;
		if(slave.rfdev == null || slave.rfdev.dev_priv_data == null || !(slave.rfdev.dev_priv_data instanceof CommDetector))
			return null;
		CommDetector detector = (CommDetector)slave.rfdev.dev_priv_data;
		return detector.his;
	}

	private long sn;
	private Obj obj;
	private DevInfo dev;
	private int handle;
	private int mDevType;
	private boolean showTitle;
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	private SlashBatteryView imgvPower;
	private CurveScroll dCurveScroll;
	private TextView tvPower;

	private void getExtraData(){
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, handle and mDevType stay 0 and showTitle stays false.
		if(bundle != null){
			handle	= bundle.getInt("handle");
			mDevType = bundle.getInt("devType", 0);
			showTitle = bundle.getBoolean("isShowTitle");
		}
	}

	private SoundUtls soundUtls;
	private boolean isStartAlarmSound;
	private final int SOUND_PLAY_SPACE = 2000;	// 发送消息的时间间隔
	private final Handler soundPlayHandler = new Handler();
	/**
	 * Plays sound 4 and reposts itself every SOUND_PLAY_SPACE ms while isStartAlarmSound is set.
	 * Clearing the flag or removing the callback ends the loop.
	 */
	private Runnable mSoundPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if(isStartAlarmSound){
				soundUtls.playSound(4);
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
				// 如果错误状态出现，则停止报警声音
				dealErrorStatus();
			}
		}
	};

	private void startAlarmSound(){
		// The flag keeps repeated refreshUI calls from restarting the loop. The first sound comes
		// after 2000 ms.
		if(!isStartAlarmSound){
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}
	}

	private void stopAlarmSound(){
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}

	private void startCountDown(){
		// Starts the second timer only when it is not running, so a running countdown is not
		// reset.
		if(!timeTriggerUtils.isRunning()){
			timeTriggerUtils.reset();
			timeTriggerUtils.startSecondTimer();
		}
	}

	private void stopCountDown(){
		// Also clears remainTime, so a later refreshStopButton can hide the button.
		remainTime = 0;
		timeTriggerUtils.stop();
	}

	/**
	 * Receives the ticks of timeTriggerUtils, which onCreate builds with this handler. Each tick
	 * lowers remainTime by one. A result of 0, or of 3600 and above, stops the countdown and hides
	 * the text.
	 */
	private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (remainTime > 0) {
				remainTime--;
			}
			int time = remainTime;
			if (time <= 0 || time >= 3600) {
				time = 0;
				stopCountDown();
			}
			refreshCountDownTxt(time);
			return true;
		}
	});

	private TimeTriggerUtils timeTriggerUtils;

	/**
	 * doFirst and doLast both route to sendCommCmd. doRefresh reloads the device and redraws when
	 * the stat exists.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			if(refreshDevInfo())
				refreshUI();
		}

		@Override
		public void doLast(int actionCmdId, Object cookie) {
			sendCommCmd(actionCmdId, cookie);
		}

		@Override
		public void doFirst(int actionCmdId, Object cookie) {
			sendCommCmd(actionCmdId, cookie);
		}
	};

	private void sendCommCmd(int cmdId, Object ext){
		switch (cmdId){
			case KEY_PAUSE:
				onClickAlarmPause();		// 暂停或恢复安防
				break;
			case KEY_STOP:
				onClickAlarmStop();
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds curvList from the device records marked valid, merged with local history. It walks
	 * day windows back from the end of the first call's day, so each day with records gets one
	 * date title before its points.
	 */
	private void refreshHistory(){
		CommDetectorHistory [] hiss = getHistories();
		List<CommHistory> lstCurves = new ArrayList<CommHistory>();
		if(hiss != null){
			for (CommDetectorHistory cloudHistory : hiss) {
				if(cloudHistory.is_valid)
					lstCurves.add(new CommHistory(cloudHistory));
			}
		}

		// lastTime takes the time_stamp of the first record after the list is reversed and then
		// sorted by CommHistory's own ordering.
		if(lstCurves.size() > 0){
			Collections.reverse(lstCurves);
			Collections.sort(lstCurves);
			lastTime = lstCurves.get(0).time_stamp;
		}

		// 合并数据
		totalHis.clear();
		SensorHistoryActivity.combineHistoryList(localHis, lstCurves);
		totalHis.addAll(lstCurves);

		initCalendar();
		// Calendar.getTime returns a new Date, so shifting windowEnd below leaves loCalendar
		// unchanged. windowStart is 24 hours earlier.
		Date windowEnd = loCalendar.getTime();
		long windowStartTime = windowEnd.getTime();
		windowStartTime -= oneDayM;
		Date windowStart = new Date(windowStartTime);
		// compDate is reused for each record, and the title and the time text are formatted from
		// it straight away.
		Date compDate = new Date();
		curvList.clear();
		for (int i = 0; i < totalHis.size(); i++) {
			CommHistory record = totalHis.get(i);
			if(record == null)
				continue;
			compDate.setTime((long)record.time_stamp * 1000);
			// Only the first record, or a record that needed a window shift, starts a new date
			// title.
			boolean setDivLabel = i==0;
			int index = 0;
			boolean isRemove = false;

			// The day walk only moves backwards through time, so totalHis is expected newest
			// first. A record falls in the current window when windowStart < time <= windowEnd. A later
			// record that misses the window walks all 365 days and ends the whole list.
			for (; index<maxDecNum; ){
				// compareTo(windowEnd) < 1 means at or before windowEnd. The window starts as the 24
				// hours ending at 23:59:59 of the day initCalendar first ran.
				if (compDate.compareTo(windowEnd) < 1 && compDate.compareTo(windowStart) > 0){
					if (setDivLabel){
						// 有数据
						curvList.add(buildTimeTitle(compDate));
					}
					break;
				} else if (i == 0 && compDate.compareTo(windowEnd) > 0){
					// 如果是第一个超过当前范围，删除
					totalHis.remove(i);
					i--;
					isRemove = true;
					break;
				} else {
					// 还没找到指定时间
					setDivLabel = true;
					// windowEnd and windowStart keep their shifted values for the following records, and
					// setDivLabel makes the next match start a new date title. Example: a record
					// two days back shifts both windows by 2 * 86,400,000 ms.
					windowEnd.setTime(windowEnd.getTime() - oneDayM);
					windowStart.setTime(windowStart.getTime() - oneDayM);
					index ++;
				}
			}

			// A record 365 or more days before the current window ends the list for itself and all
			// later records.
			if (index == maxDecNum){
				break;
			}

			// After the record at 0 is removed, i becomes -1, so the next step checks the new
			// first record, again as i == 0.
			if (isRemove){
				continue;
			}

			CurveScrollData cdata = new CurveScrollData();	//每次都要实例化一个对象加入到list中，否则会是同一个地址
			cdata.mAction = getHistoryAction(record);
			cdata.mTime = simpleDateFormat.format(compDate);
			cdata.mPointColor = getHistoryColor(record);
			curvList.add(cdata);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Text for a local history record by info_type and value: 0 for alarm or re-alarm, 1 for
	 * battery low or restored, 2 for pause or restart. Other cases fall back to the re-alarm text.
	 */
	private String getHistoryAction(CommHistory commHistory){
		if (commHistory.info_type == 0){
			// 报警状态变化
			if (commHistory.value == 0){
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (commHistory.value == 1){
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (commHistory.info_type == 1){
			// 电量状态变化
			if (commHistory.value == 0){
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (commHistory.value == 1){
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (commHistory.info_type == 2){
			if (commHistory.value == 0){
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (commHistory.value == 1){
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}

		return getString(R.string.slave_rf_alarminfo_realarm);
	}

	/**
	 * Uses the same info_type and value cases as getHistoryAction, but the fallback is the alarm
	 * color, not the re-alarm one.
	 */
	private int getHistoryColor(CommHistory commHistory){

		if (commHistory.info_type == 0){
			// 报警状态变化
			if (commHistory.value == 0){
				return mResources.getColor(R.color.rf_alarm_realarm);
			} else if (commHistory.value == 1){
				return mResources.getColor(R.color.rf_alarm_alarm);
			}
		} else if (commHistory.info_type == 1){
			// 电量状态变化
			if (commHistory.value == 0){
				return mResources.getColor(R.color.rf_alarm_rebattery);
			} else if (commHistory.value == 1){
				return mResources.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (commHistory.info_type == 2){
			if (commHistory.value == 0){
				return mResources.getColor(R.color.rf_alarm_restart);
			} else if (commHistory.value == 1){
				return mResources.getColor(R.color.rf_alarm_pause);
			}
		}

		return mResources.getColor(R.color.rf_alarm_alarm);
	}

	private void initResources(){
		// Must run before any history is drawn, since the formats and mResources are null until
		// then. Sound and vibration follow ConfigUtils.
		mResources = getResources();

		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());

		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Rebuilds curvList from HistoryRecordAgent in the order it returns, adding a date title
	 * whenever the day changes between items. The start value "#" never equals a yyyy-MM-dd
	 * string, so the first item always gets a title.
	 */
	private void refreshNewHistory(){
		mHistoryList.clear();
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));

		curvList.clear();
		String curDate = "#";
		for (RfCommHistoryItem item : mHistoryList){
			if (null == item){
				continue;
			}
			// Seconds become ms with a long factor, so values past the int range don't wrap. A
			// negative timestamp formats as an empty date and gets the unsynchronized title.
			long time = item.timestamp * 1000L;
			String temDate = getFormatTime("yyyy-MM-dd", time);
			if (!curDate.equals(temDate)){
				// 超出一天，生成时间轴
				curvList.add(buildTimeTitle(time));
				curDate = temDate;
			}
			CurveScrollData cdata = new CurveScrollData();	//每次都要实例化一个对象加入到list中，否则会是同一个地址
			cdata.mAction = getHistoryAction(item);
			cdata.mTime = getFormatTime("HH:mm", time);
			cdata.mPointColor = getHistoryColor(item);
			curvList.add(cdata);
		}
		adapter.notifyDataSetChanged();
	}

	private String getFormatTime(String format, long time){
		// Reapplies the pattern on every call because sDateFormat is shared. A negative time
		// returns an empty string.
		if (time < 0){
			return "";
		}
		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(time));
	}

	private String getHistoryAction(RfCommHistoryItem item){
		// Text for an RfCommHistoryItem: type 0 for alarm or re-alarm, 3 for battery, 1 for pause
		// or restart, by value. Other cases fall back to the alarm text, unlike the CommHistory
		// overload.
		if (item.type == 0){
			if (item.value == 0){
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (item.value == 1){
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (item.type == 3){
			if (item.value == 0){
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (item.value == 1){
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (item.type == 1){
			if (item.value == 0){
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (item.value == 1){
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}

		return getString(R.string.slave_rf_alarminfo_alarm);
	}

	private int getHistoryColor(RfCommHistoryItem item){
		// Uses the same type and value cases as the RfCommHistoryItem getHistoryAction.
		if (item.type == 0){
			if (item.value == 0){
				return mResources.getColor(R.color.rf_alarm_realarm);
			} else if (item.value == 1){
				return mResources.getColor(R.color.rf_alarm_alarm);
			}
		} else if (item.type == 3){
			if (item.value == 0){
				return mResources.getColor(R.color.rf_alarm_rebattery);
			} else if (item.value == 1){
				return mResources.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (item.type == 1){
			if (item.value == 0){
				return mResources.getColor(R.color.rf_alarm_restart);
			} else if (item.value == 1){
				return mResources.getColor(R.color.rf_alarm_pause);
			}
		}

		return mResources.getColor(R.color.rf_alarm_alarm);	// 默认为报警
	}

	private boolean refreshDevInfo(){
		// Reloads the device by handle. If the object exists but has no CommDetector data,
		// commStat and alarm_time keep their earlier values, and only a missing object or dev_info
		// clears them. The result tells whether commStat is set.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(obj != null && obj.dev_info != null){
			sn = obj.sn;
			dev = obj.dev_info;
			Slave slave = (Slave)obj;
			if(slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof CommDetector){
				CommDetector detector = (CommDetector)slave.rfdev.dev_priv_data;
				commStat = detector.stat;
				alarm_time = detector.alarm_time;
				isSupportNewHistory = commStat.is_support_new_history;
				isSupportV2History = slave.rfdev.is_support_macbee_v20;
			}
		} else {
			commStat = null;
			alarm_time = null;
		}
		return commStat != null;
	}

	private void initCalendar(){
		// Sets the end of the current day only once, so later calls keep the first day and the
		// refreshHistory windows stay anchored to it.
		if(loCalendar == null){
			loCalendar = Calendar.getInstance();
			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refreshDevInfo needs the handle from the extras, and the countdown timer must exist
		// before any pause state can start it.
		getExtraData();
		timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);

		// Without detector data the page closes before any view is built.
		if(!refreshDevInfo()) {
			AlertToast.showAlert(this,getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		// Local history storage is used only when neither new nor v2 history is supported.
		if (!isSupportNewHistory && !isSupportV2History){
			commHistoryUtils = new CommHistoryUtils(this);
		}
		setContentView(R.layout.activity_sensor_ctrl_page);
		setTitleVisibility(showTitle);
		initFlowView();
		initResources();
	}

	@Override
	protected void CallbackHandler(int cmd, int devHandle, int ret) {
		super.CallbackHandler(cmd, devHandle, ret);
		switch (cmd) {
			// These device events redraw only while isEventRefresh is true, but the status check
			// and the offline handling always run.
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				if(isEventRefresh && refreshDevInfo())
					refreshUI();
				checkStatus(cmd, devHandle, dev);
				dealErrorStatus();
				break;
			case 1286:
			case 1291:
				// The agent's history is redrawn when obtainHisFromSDK reports success, and 1285
				// starts a history query for this handle.
				if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
					refreshNewHistory();
				}
				break;
			case 1285:
				HistoryRecordAgent.getInstance().startQueryHistory(handle);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (refreshDevInfo()){
			if (isSupportNewHistory || isSupportV2History){
				// 获取断开连接到重新进来中间的曲线变化数据
				HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
			} else {
				if(obj != null){
					// Loads the saved history and its lastTime, asks the device for records from
					// lastTime, and calls ClRFGWDevWorkQuery with the gateway handle and this
					// slave's handle.
					localHis = commHistoryUtils.getHistoryJsonData(sn);
					lastTime = commHistoryUtils.getHistoryLastTime(sn);
					Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
					// 刷新曲线
					int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
					CLib.ClRFGWDevWorkQuery(dev.handle, new int[]{obj.handle});
					Log.Activity.d("query history ret=" + ret);
				}
			}

			checkStatus(0, handle, dev);
			dealErrorStatus();
			// Requests an immediate refresh through cmdHandler after the status checks.
			cmdHandler.doRefreshNow();
		}
	}

	@Override
	protected void onDestroy() {
		// isEventRefresh goes false first, so callbacks no longer redraw.
		// removeCallbacksAndMessages(null) then drops the pending refreshRunnable and any demo
		// runnable.
		isEventRefresh = false;
		postHandler.removeCallbacksAndMessages(null);
		stopCountDown();
		stopAlarmSound();
		super.onDestroy();
		if(mCircleFlowView != null)
			mCircleFlowView.recly();

		if (soundUtls != null){
			soundUtls.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sound and countdown stop while the page is hidden, and a later refreshUI restarts them
		// from the device stat.
		stopAlarmSound();
		stopCountDown();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves at most the first 200 records of totalHis, with lastTime, under the device sn, and
		// onResume reads them back.
		if (!isSupportNewHistory){
			if (commHistoryUtils != null && !totalHis.isEmpty()){
				if(totalHis.size() >= 200)
					commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, 200));
				else
					commHistoryUtils.saveHistoryToJSON(sn, totalHis);
				commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
				Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
			}
		}
	}
}
