/*
 * Shows a control panel for a smart box with one to four switchable lines and keeps its on/off
 * display in step with the device. onCreate reads the handle from the intent, loads the device
 * through refreshData, and closes the page if nothing is found. Taps on a line button, or on the
 * central slide switch, flip the local path flags, send a command to one handle or to a group of
 * handles, and redraw at once. A ten-second timer then stops status callbacks from overwriting
 * that redraw until the device has had time to report. The overflow menu opens the pairing page
 * for a chosen line.
 */
package com.galmevo.rf.smartbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

/**
 * Holds four path flags that mirror the device state; refreshData fills them, clicks change them,
 * and refreshUI draws the page from them.
 */
public class SmartboxPanelActivity extends BaseActivity {

	/**
	 * Alpha given to the centre switch and to line circles that are off.
	 */
	private static final float	SF_VIEW_FLOAT_ALPHA			= 0.4f;
	private static final float	SF_VIEW_FLOAT_NO_ALPHA		= 1.0f;
	/**
	 * Colour-filter value that dims an image on platforms older than Honeycomb, where
	 * View.setAlpha cannot be used.
	 */
	private static final int	SF_VIEW_ALPHA				= 0x40000000;
	/**
	 * Milliseconds that callback-driven refreshes stay blocked after a command is sent.
	 */
	private static final int	SF_REFRESH_EFECT_TIME		= 10000; // 10秒延迟刷新UI

	/**
	 * Private data of the device; it is null until refreshData finds a KndSmartBoxInfo on the
	 * slave, and most drawing methods read group_num from it without a null check.
	 */
	private KndSmartBoxInfo		mBoxInfo;
	private Slave				slave;
	private DevInfo				dev;
	private int					handle;

	/**
	 * Starts as a dp value, but setCenterParams later sets it to 0.4375 of the screen height in
	 * pixels, and setCenterImgLayout uses that value.
	 */
	private int					mDefCenterCircleSize		= 300;

	private boolean				path1;
	private boolean				path2;
	private boolean				path3;
	private boolean				path4;

	// 控件
	private View				viewContenerSwitch1;
	private View				viewContenerSwitch2;
	private View				viewContenerSwitch3;
	private View				viewContenerSwitch4;
	private TextView			tvSwitch1;
	private TextView			tvSwitch2;
	private TextView			tvSwitch3;
	private TextView			tvSwitch4;
	private TextView			tvSwitch1Name;
	private TextView			tvSwitch2Name;
	private TextView			tvSwitch3Name;
	private TextView			tvSwitch4Name;
	private ImageView			imgvCircle1;
	private ImageView			imgvCircle2;
	private ImageView			imgvCircle3;
	private ImageView			imgvCircle4;
	private ImageView			imgvCenter;
	private TextView			txtvCenter;
	private LinearLayout		mNameLayout;
	private RelativeLayout		mControlLayout;	// 控制显示区域
	private AnimSwitchView		asvSwitch;

	/**
	 * Fractions of mDefCenterCircleSize used for the centre image. For example, three lines on a
	 * 1920 px tall screen give (int)(840 * 0.732) = 614 px.
	 */
	private float				mFourPathScale				= 0.63f;	// 四路灯时候下方图片
	private float				mThreePathScale				= 0.732f;	// 三路灯时候下方图片
	private float				mTwoPathScale				= 0.848f;	// 两路灯时候下方图片
	private float				mOnePathScale				= 1.0f;		// 一路灯时候下方图片

	private SoundUtls			soundUtls;

	/**
	 * Border width, in pixels, of the circular line buttons built in setSwitchSelector.
	 */
	private int					mStrokeSize					= 1;
	private int					main_color					= 0xff28aae4;

	// 写死字体大小
	private int					normalTxtSize				= 48;
	/**
	 * Centre text size in dp when only some of four lines are on, since text such as "1 | 2 | 4"
	 * needs more room.
	 */
	private int					path4TxtSize				= 30;
	/**
	 * Smaller centre size in dp used for the all-on and all-off labels in English on multi-switch
	 * boxes.
	 */
	private int					allCtrlEnTxtSize			= 24;

	/**
	 * When false, status code 4 in CallbackHandler does not reload data, so a just-sent command is
	 * not overwritten by an older report.
	 */
	private boolean				mRefreshSign;												// 刷新标记
	private Handler				mEffectRefreshHandler;										// 效果刷新
	/**
	 * Built on the first tap of the more button and kept, so the items are added only once.
	 */
	private PopMenu				mMenu;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// 初始化
		soundUtls = new SoundUtls();
		// The sound pool is set up here and released in onDestroy.
		soundUtls.initNormalSoundPool( this );
		soundUtls.setSoundAndViabrate( true, false );
		// Created on the thread running onCreate, so mRefreshUiRunner runs there as well.
		mEffectRefreshHandler = new Handler();

		getExtraData();

		// If the slave or its smart box data cannot be found, the page shows an offline toast and
		// finishes without setting a layout.
		if ( !refreshData() ) {
			AlertToast.showAlert( this, getString( R.string.sys_dev_offline ) );
			finish();
		}
		else {
			setContentView( R.layout.activity_smartbox_panel ); // 必须在refreshData之后，因为用到mBoxInfo值
			// A non-empty mGroupHandles means the page controls a group: it uses the group title
			// and gets no pairing menu.
			if ( MyUtils.isArrayEmpty( mGroupHandles ) ) {
				if ( slave != null ) {
					// Uses the WuDev display name first and falls back to the slave's object name
					// when that name is empty.
					String strName = WuDev.getWuDevName( slave );
					if ( TextUtils.isEmpty( strName ) ) {
						setTitle( slave.getObjName() );
					}
					else {
						setTitle( strName );
					}
				}
				else {
					setTitle( getString( R.string.smartbox_title ) );
				}

				// 加载更多选项
				initMoreMenu();
			}
			else {
				setTitle( mGroupTitle );
			}
		}
	}

	/**
	 * 获取传递参数
	 */
	private void getExtraData() {
		Intent intent = getIntent();
		handle = intent.getIntExtra( "handle", 0 );
		// Converts the dp default to pixels with the screen density, for example 300 dp at density
		// 2.0 gives 600 px.
		mDefCenterCircleSize = Math.round( getResources().getDisplayMetrics().density * mDefCenterCircleSize );
		// The chained assignment sets both mStrokeSize and mDefCenterCircleSize to the scaled
		// stroke width, for example 1 dp at density 3.0 gives 3 px; setCenterParams later replaces
		// the circle size.
		mStrokeSize = mDefCenterCircleSize = Math.round( getResources().getDisplayMetrics().density * mStrokeSize );
	}

	/**
	 * 加载更多选项
	 */
	private void initMoreMenu() {
		if ( MyUtils.isArrayEmpty( mGroupHandles ) ) {
			// 不是组合进来才需要增加更多选项
			addTitleButton( R.drawable.com_title_btn_more, new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					// The menu is built lazily and only once mBoxInfo exists, so group_num decides
					// how many pair items appear; a group_num outside 1 to 4 gives an empty menu.
					if ( mMenu == null && mBoxInfo != null ) {
						mMenu = new PopMenu( SmartboxPanelActivity.this );

						// 根据路数增添对应的配对选项到菜单中
						switch ( mBoxInfo.group_num ) {
						case 1:
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_1,
									getString( R.string.smartbox_line_pair1 ) ) );
							break;
						case 2:
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_1,
									getString( R.string.smartbox_line_pair1 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_2,
									getString( R.string.smartbox_line_pair2 ) ) );
							break;
						case 3:
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_1,
									getString( R.string.smartbox_line_pair1 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_2,
									getString( R.string.smartbox_line_pair2 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_3,
									getString( R.string.smartbox_line_pair3 ) ) );
							break;
						case 4:
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_1,
									getString( R.string.smartbox_line_pair1 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_2,
									getString( R.string.smartbox_line_pair2 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_3,
									getString( R.string.smartbox_line_pair3 ) ) );
							mMenu.addItem( new PopMenuItem( R.drawable.more_menu_pair_4,
									getString( R.string.smartbox_line_pair4 ) ) );
							break;
						default:
							break;
						}

						mMenu.setOnItemClickListener( new PopMenuItemClickListener() {

							@Override
							public void onItemClick( String itemString ) {
								// The chosen item is matched back to a line by comparing its label
								// with the localized pair strings; the result becomes a zero-based
								// LineNumber. If no label matches, the bundle carries only the
								// handle.
								if ( slave != null ) {
									Bundle bundle = new Bundle();
									if ( getString( R.string.smartbox_line_pair1 ).equals( itemString ) ) {
										bundle.putInt( "LineNumber", 0 );
									}
									else if ( getString( R.string.smartbox_line_pair2 ).equals( itemString ) ) {
										if ( slave != null ) {
											bundle.putInt( "LineNumber", 1 );
										}
									}
									else if ( getString( R.string.smartbox_line_pair3 ).equals( itemString ) ) {
										if ( slave != null ) {
											bundle.putInt( "LineNumber", 2 );
										}
									}
									else if ( getString( R.string.smartbox_line_pair4 ).equals( itemString ) ) {
										if ( slave != null ) {
											bundle.putInt( "LineNumber", 3 );
										}
									}
									bundle.putInt( "handle", handle );
									UIHelper.showPage( SmartboxPanelActivity.this, SmartboxPairActivity.class, bundle );
								}
							}
						} );
					}

					if ( mMenu != null ) {
						mMenu.show( v );
					}
				}
			} );
		}
	}

	/**
	 * 控件监听
	 * @param v
	 */
	private void onClickView( View v ) {
		// Maps the tapped button to a zero-based line index and its new state; any other view
		// returns early and sends nothing.
		boolean sign = false;
		int index = 0;

		if ( v == tvSwitch1 ) {
			path1 = !path1;
			sign = path1;
			index = 0;
		}
		else if ( v == tvSwitch2 ) {
			path2 = !path2;
			sign = path2;
			index = 1;
		}
		else if ( v == tvSwitch3 ) {
			path3 = !path3;
			sign = path3;
			index = 2;
		}
		else if ( v == tvSwitch4 ) {
			path4 = !path4;
			sign = path4;
			index = 3;
		}
		else {
			return;
		}

		// Starts the refresh hold before sending, so device reports that arrive during the send do
		// not reset the flag just flipped.
		clickSendCmdEvent();
		// A single device is addressed by its handle; in group mode the same line command goes to
		// every handle in mGroupHandles.
		if ( MyUtils.isArrayEmpty( mGroupHandles ) ) {
			mBoxInfo.sendCtrlCmd( index, sign, handle );
		}
		else {
			mBoxInfo.sendCtrlCmd( index, sign, mGroupHandles );
		}

		// Redraws from the local flags at once instead of waiting for the device to confirm.
		refreshUI();
	}

	@Override
	protected void baseViewOnClickListerCallBack( View v ) {
		super.baseViewOnClickListerCallBack( v );
		// Ignores taps that come within 300 ms of the last one accepted, so a double tap does not
		// toggle a line twice.
		if ( !AppTimerManager.clickInTime( 300 ) ) {
			onClickView( v );
		}
	}

	protected void clickSendCmdEvent() {
		// Clears the refresh flag and restarts the ten-second timer. With repeated taps, only the
		// last tap's timer stays pending, so the hold lasts ten seconds from the latest command.
		mRefreshSign = false;
		mEffectRefreshHandler.removeCallbacks( mRefreshUiRunner );
		mEffectRefreshHandler.postDelayed( mRefreshUiRunner, SF_REFRESH_EFECT_TIME );
	}

	private Runnable	mRefreshUiRunner	= new Runnable() {
												@Override
												public void run() {
													// Unblocks refreshes. If the page is visible, it
													// also calls CallbackHandler with code 4 directly,
													// so the page reloads from the device even when no
													// new report arrives.
													mRefreshSign = true;
													if ( isPageVisible ) {
														// 延迟10秒后，直接刷新数据
														CallbackHandler( 4, handle, 0 );
													}
												}
											};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Each container holds one line's button, name and circle; containers for lines past
		// group_num are hidden below.
		viewContenerSwitch1 = findViewById( R.id.rel_smartbox_content1 );
		viewContenerSwitch2 = findViewById( R.id.rel_smartbox_content2 );
		viewContenerSwitch3 = findViewById( R.id.rel_smartbox_content3 );
		viewContenerSwitch4 = findViewById( R.id.rel_smartbox_content4 );

		tvSwitch1 = ( TextView ) findViewById( R.id.txtv_smartbox_switch1 );
		tvSwitch2 = ( TextView ) findViewById( R.id.txtv_smartbox_switch2 );
		tvSwitch3 = ( TextView ) findViewById( R.id.txtv_smartbox_switch3 );
		tvSwitch4 = ( TextView ) findViewById( R.id.txtv_smartbox_switch4 );
		tvSwitch1Name = ( TextView ) findViewById( R.id.txtv_smartbox_name1 );
		tvSwitch2Name = ( TextView ) findViewById( R.id.txtv_smartbox_name2 );
		tvSwitch3Name = ( TextView ) findViewById( R.id.txtv_smartbox_name3 );
		tvSwitch4Name = ( TextView ) findViewById( R.id.txtv_smartbox_name4 );

		imgvCircle1 = ( ImageView ) findViewById( R.id.imgv_smartbox_circle1 );
		imgvCircle2 = ( ImageView ) findViewById( R.id.imgv_smartbox_circle2 );
		imgvCircle3 = ( ImageView ) findViewById( R.id.imgv_smartbox_circle3 );
		imgvCircle4 = ( ImageView ) findViewById( R.id.imgv_smartbox_circle4 );
		imgvCenter = ( ImageView ) findViewById( R.id.imgv_smartbox_center );
		txtvCenter = ( TextView ) findViewById( R.id.txtv_smartbox_center );
		mNameLayout = ( LinearLayout ) findViewById( R.id.rel_smartbox_nameLayout );
		mControlLayout = ( RelativeLayout ) findViewById( R.id.rl_smartbox_show );

		asvSwitch = ( AnimSwitchView ) findViewById( R.id.asv_smartbox_switch );

		// 为控件设置选择器
		setSwitchSelector( tvSwitch1 );
		setSwitchSelector( tvSwitch2 );
		setSwitchSelector( tvSwitch3 );
		setSwitchSelector( tvSwitch4 );

		// Registers the buttons with the base activity so taps come back through
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener( tvSwitch1 );
		setSubViewOnClickListener( tvSwitch2 );
		setSubViewOnClickListener( tvSwitch3 );
		setSubViewOnClickListener( tvSwitch4 );

		// 设置中心切换按钮的左右不同颜色文字以及图标
		asvSwitch.setmLeftIc( getResources().getDrawable( R.drawable.rf_sf_switch_off ) );
		asvSwitch.setmRightIc( getResources().getDrawable( R.drawable.rf_sf_switch_on ) );
		asvSwitch.setmCenterDesc( getString( R.string.rf_dhx_switch_slide_on ),
				getString( R.string.rf_dhx_switch_slide_off ) );
		asvSwitch.setSwitchStatusChangeListener( new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener( AnimSwitchView switchView, boolean open ) {
				// Sliding the centre switch sets all four flags together, then sends one all-lines
				// command to the handle or to the group.
				path1 = path2 = path3 = path4 = open;
				if ( MyUtils.isArrayEmpty( mGroupHandles ) ) {
					mBoxInfo.sendAllCtrlCmd( open, handle );
				}
				else {
					mBoxInfo.sendAllCtrlCmd( open, mGroupHandles );
				}
				clickSendCmdEvent();
				refreshUI();
			}
		} );

		float scale = mFourPathScale;
		// With one line, all four containers are hidden, so the centre slide switch is the only
		// control. Two or three lines hide the unused containers; four lines, or any other count,
		// keep all of them with the four-line scale.
		if ( mBoxInfo.group_num == 1 ) {
			scale = mOnePathScale;
			viewContenerSwitch4.setVisibility( View.GONE );
			viewContenerSwitch3.setVisibility( View.GONE );
			viewContenerSwitch2.setVisibility( View.GONE );
			viewContenerSwitch1.setVisibility( View.GONE );
			// 设置中心图片
			imgvCircle1.setImageResource( R.drawable.rf_sf_panel_circle1 );
		}
		else if ( mBoxInfo.group_num == 2 ) {
			scale = mTwoPathScale;
			viewContenerSwitch4.setVisibility( View.GONE );
			viewContenerSwitch3.setVisibility( View.GONE );
			imgvCircle1.setImageResource( R.drawable.rf_sf_panel_circle1 );
			imgvCircle2.setImageResource( R.drawable.rf_sf_panel_circle2 );
		}
		else if ( mBoxInfo.group_num == 3 ) {
			scale = mThreePathScale;
			viewContenerSwitch4.setVisibility( View.GONE );

			// 设置中心图片
			imgvCircle1.setImageResource( R.drawable.rf_sf_panel_circle1 );
			imgvCircle2.setImageResource( R.drawable.rf_sf_panel_circle2 );
			imgvCircle3.setImageResource( R.drawable.rf_sf_panel_circle3 );
		}
		else if ( mBoxInfo.group_num == 4 ) {
			// 设置中心图片
			imgvCircle1.setImageResource( R.drawable.rf_sf_panel_circle1 );
			imgvCircle2.setImageResource( R.drawable.rf_sf_panel_circle2 );
			imgvCircle3.setImageResource( R.drawable.rf_sf_panel_circle3 );
			imgvCircle4.setImageResource( R.drawable.rf_sf_panel_circle4 );
		}
		// setCenterParams must run first, because it sets mDefCenterCircleSize, which
		// setCenterImgLayout multiplies by scale.
		setCenterParams();
		setCenterImgLayout( imgvCenter, scale );
	}

	/**
	 * 刷新数据,意味着如果slave
	 * 和kndSmartBoxInfo都有值，才刷新ui。假如不存在，finish，避免刷新的时候报空指针
	 */
	private boolean refreshData() {
		// Looks the device up again on each call, so a device removed since the last call is seen
		// as missing.
		slave = ( Slave ) UserManager.getObjByHandle( handle, isPhoneUser );
		if ( slave != null ) {
			dev = slave.dev_info;
			// The smart box data is used only when the RF private data really is a
			// KndSmartBoxInfo.
			if ( slave.rfdev != null && slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo ) {
				mBoxInfo = ( KndSmartBoxInfo ) slave.rfdev.dev_priv_data;
			}
		}
		else {
			mBoxInfo = null;
		}

		if ( mBoxInfo != null ) {
			path1 = mBoxInfo.getSmartboxStat( 0 );
			path2 = mBoxInfo.getSmartboxStat( 1 );
			path3 = mBoxInfo.getSmartboxStat( 2 );
			path4 = mBoxInfo.getSmartboxStat( 3 );
			if ( mBoxInfo.isSingleSwitch() ) {
				path2 = path1;
				path3 = path1;
				path4 = path1;
			}
		}

		// A failed slave lookup clears mBoxInfo, so a removed device is not refreshed.
		return mBoxInfo != null;
	}

	private void refreshUI() {
		// Every caller runs this only after mBoxInfo has been set, since refreshCenterText reads
		// group_num without a null check.
		refreshCenterText();
		tvSwitch1.setSelected( path1 );
		tvSwitch2.setSelected( path2 );
		tvSwitch3.setSelected( path3 );
		tvSwitch4.setSelected( path4 );

		// 设置图标是否高光显示
		setImageViewStatus( path1, imgvCircle1 );
		setImageViewStatus( path2, imgvCircle2 );
		setImageViewStatus( path3, imgvCircle3 );
		setImageViewStatus( path4, imgvCircle4 );

		// 设置path名称显示
		setRoadName( tvSwitch1Name, 0, path1 );
		setRoadName( tvSwitch2Name, 1, path2 );
		setRoadName( tvSwitch3Name, 2, path3 );
		setRoadName( tvSwitch4Name, 3, path4 );

		tvSwitch1Name.setVisibility( View.VISIBLE );
		tvSwitch2Name.setVisibility( View.VISIBLE );
		tvSwitch3Name.setVisibility( View.VISIBLE );
		tvSwitch4Name.setVisibility( View.VISIBLE );
	}

	/**
	 * 设置中间的文字
	 */
	private void refreshCenterText() {
		String text = null;
		int centerTextSize = normalTxtSize;
		// Two-line boxes have their own branch. When exactly one line is on, the text is just that
		// line's number, so "1" or "2".
		if ( mBoxInfo.group_num == 2 ) {
			if ( path1 && path2 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				text = getString( R.string.rf_dhx_switch_all_on );
				if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
					centerTextSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch( true );
			}
			else if ( !path1 && !path2 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				text = getString( R.string.rf_dhx_switch_all_off );
				if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
					centerTextSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch( false );
			}
			else {
				// Mixed states dim the slide switch to show that it does not reflect a single
				// all-on or all-off state.
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_ALPHA );
				if ( path1 ) {
					text = "1";
				}

				if ( path2 ) {
					text = "2";
				}
			}
		}
		else if ( mBoxInfo.group_num == 3 ) {
			if ( path1 && path2 && path3 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				if ( mBoxInfo.isSingleSwitch() ) {
					text = getString( R.string.guard_title_on );
				}
				else {
					text = getString( R.string.rf_dhx_switch_all_on );
					if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
						centerTextSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch( true );
			}
			else if ( !path1 && !path2 && !path3 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				if ( mBoxInfo.isSingleSwitch() ) {
					text = getString( R.string.guard_title_off );
				}
				else {
					text = getString( R.string.rf_dhx_switch_all_off );
					if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
						centerTextSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch( false );
			}
			else {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_ALPHA );
				if ( path1 ) {
					text = "1";
				}
				if ( path2 ) {
					if ( text == null ) {
						text = "2";
					}
					else {
						text += " | 2";
					}
				}

				if ( path3 ) {
					if ( text == null ) {
						text = "3";
					}
					else {
						text += " | 3";
					}
				}
			}
		}
		else {
			// Every group_num other than 2 or 3 comes here, including 1, and it tests all four
			// flags.
			if ( path1 && path2 && path3 && path4 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				if ( mBoxInfo.isSingleSwitch() ) {
					text = getString( R.string.guard_title_on );
				}
				else {
					text = getString( R.string.rf_dhx_switch_all_on );
					if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
						centerTextSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch( true );
			}
			else if ( !path1 && !path2 && !path3 && !path4 ) {
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_NO_ALPHA );
				if ( mBoxInfo.isSingleSwitch() ) {
					text = getString( R.string.guard_title_off );
				}
				else {
					text = getString( R.string.rf_dhx_switch_all_off );
					if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_EN ) && !mBoxInfo.isSingleSwitch() ) {
						centerTextSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch( false );
			}
			else {
				// Uses the smaller size because four numbers with separators are the longest mixed
				// text.
				centerTextSize = path4TxtSize;
				setViewAlpha( asvSwitch, SF_VIEW_FLOAT_ALPHA );
				if ( path1 ) {
					text = "1";
				}
				if ( path2 ) {
					if ( text == null ) {
						text = "2";
					}
					else {
						text += " | 2";
					}
				}

				if ( path3 ) {
					if ( text == null ) {
						text = "3";
					}
					else {
						text += " | 3";
					}
				}

				if ( path4 ) {
					if ( text == null ) {
						text = "4";
					}
					else {
						text += " | 4";
					}
				}
			}
		}

		// In Spanish, the size comes from the text length instead. For example, three lines
		// showing "1 | 3" give (300 - 60) / 5 = 48 dp.
		if ( ConfigUtils.languageManager.isLanguage( LanguageManager.LanguageId.LANG_ES ) ) {
			// 西班牙语只能缩小，会超出外围区域
			centerTextSize = ( 300 - mBoxInfo.group_num * 20 ) / text.length();
		}

		txtvCenter.setTextSize( TypedValue.COMPLEX_UNIT_DIP, centerTextSize );
		setCenterTextColor( txtvCenter, text );
	}

	/**
	 * 设置path名字
	 * @param txtView
	 * @param index
	 * @param openOff
	 */
	private void setRoadName( TextView txtView, int index, boolean openOff ) {
		// Names of lines that are on are drawn fully white, and those that are off at half alpha.
		if ( openOff ) {
			txtView.setTextColor( 0xffffffff );
		}
		else {
			txtView.setTextColor( 0x80ffffff );
		}
		// Only lines below group_num get a name; others keep the text set in the layout.
		if ( mBoxInfo != null && mBoxInfo.group_num > 0 && index < mBoxInfo.group_num ) {
			String name = CommonDict.getName( slave.sn, index );
			if ( !TextUtils.isEmpty( name ) ) {
				// Names longer than 12 bytes in the default charset are split at half their
				// character length onto two lines. For example, 13 ASCII characters split into 6
				// and 7.
				if ( name.getBytes().length > 12 ) {
					txtView.setText( name.substring( 0, name.length() / 2 ) + "\n"
							+ name.substring( name.length() / 2, name.length() ) );
				}
				else {
					txtView.setText( name );
				}
			}
		}
	}

	/**
	 * 代码建立TextView的StateListDrawable背景选择器
	 */
	private void setSwitchSelector( TextView txtv ) {
		// 背景选择器
		int circlePreColorNor = 0x80ffffff;
		int circlePreColorSel = 0xffffffff;
		int circlePreColorPre = 0x80ffffff;

		int circleColorNor = 0x00000000;

		Drawable drawableNor = ViewUtils.buildShapeStrokeCircleDrawable( circlePreColorNor, circlePreColorNor,
				mStrokeSize );
		Drawable drawableSel = ViewUtils.buildShapeStrokeCircleDrawable( circlePreColorSel, circlePreColorSel,
				mStrokeSize );
		Drawable drawablePre = ViewUtils.buildShapeStrokeCircleDrawable( circlePreColorPre, circlePreColorPre,
				mStrokeSize );
		Drawable drawableDis = ViewUtils.buildShapeStrokeCircleDrawable( circlePreColorNor, circleColorNor,
				mStrokeSize );
		StateListDrawable bgSelector = ViewUtils.buildStateListDrawable( drawableNor, drawableSel, drawablePre,
				drawableDis );
		txtv.setBackgroundDrawable( bgSelector );

		// 文字颜色选择器 圈内颜色
		int insideSel = main_color;
		int insideNor = 0x80ffffff;
		int insidePre = 0x50000000;
		int insidDis = 0x80ffffff;

		ColorStateList colorSelector = ViewUtils.buildColorStateListDrawable( insideNor, insideSel, insidePre,
				insidDis );
		txtv.setTextColor( colorSelector );
	}

	/**
	 * 设置中间背景图标的大小，根据不同的路数
	 * 
	 * @param imgv
	 * @param scale
	 *            缩放比例
	 */
	private void setCenterImgLayout( ImageView imgv, float scale ) {
		// Truncates the scaled size to whole pixels and makes the image square.
		int size = ( int ) ( mDefCenterCircleSize * scale );
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		params.width = size;
		params.height = size;
		imgv.setLayoutParams( params );
	}

	/**
	 * 设置一些字体控件的颜色，主要是中间，比较特殊
	 * 
	 * @param txt
	 * @param text
	 */
	private void setCenterTextColor( TextView txt, String text ) {
		// Only the first "|" is coloured half-white, because indexOf finds the first one; any
		// later bars keep the normal text colour.
		if ( text.contains( "|" ) ) {
			SpannableString sps = new SpannableString( text );
			int i = text.indexOf( "|" );

			sps.setSpan( new ForegroundColorSpan( 0x80ffffff ), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			txt.setText( sps );
		}
		else {
			txt.setText( text );
		}
	}

	/**
	 * 根据类型设置某图标的选中状态
	 * 
	 * @param selected
	 * @param imgv
	 */
	@SuppressLint( "NewApi" )
	private void setImageViewStatus( boolean selected, ImageView imgv ) {
		if ( selected ) {
			// Before Honeycomb, the dimming for an off line is done with a colour filter, and
			// clearing that filter restores full brightness.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				imgv.clearColorFilter();
			}
			else {
				imgv.setAlpha( SF_VIEW_FLOAT_NO_ALPHA );
			}
		}
		else {
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				imgv.setColorFilter( SF_VIEW_ALPHA );
			}
			else {
				imgv.setAlpha( SF_VIEW_FLOAT_ALPHA );
			}
		}
	}

	/**
	 * 设置参数设置
	 */
	private void setCenterParams() {
		RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) asvSwitch.getLayoutParams();
		// Pins the slide switch to the top of its RelativeLayout parent.
		params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		asvSwitch.setLayoutParams( params );

		// The control area and all four circle images get a size of 0.4375 of the screen height,
		// so the circles overlap at one common size. For example, a 1920 px screen gives 840 px.
		mDefCenterCircleSize = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		LinearLayout.LayoutParams params_layout_show = ( LinearLayout.LayoutParams ) mControlLayout.getLayoutParams();
		params_layout_show.height = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		mControlLayout.setLayoutParams( params_layout_show );
		RelativeLayout.LayoutParams circle1Params = ( RelativeLayout.LayoutParams ) imgvCircle1.getLayoutParams();
		circle1Params.width = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		circle1Params.height = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		imgvCircle1.setLayoutParams( circle1Params );
		RelativeLayout.LayoutParams circle2Params = ( RelativeLayout.LayoutParams ) imgvCircle2.getLayoutParams();
		circle2Params.width = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		circle2Params.height = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		imgvCircle2.setLayoutParams( circle2Params );
		RelativeLayout.LayoutParams circle3Params = ( RelativeLayout.LayoutParams ) imgvCircle3.getLayoutParams();
		circle3Params.width = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		circle3Params.height = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		imgvCircle3.setLayoutParams( circle3Params );
		RelativeLayout.LayoutParams circle4Params = ( RelativeLayout.LayoutParams ) imgvCircle4.getLayoutParams();
		circle4Params.width = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		circle4Params.height = ( int ) ( ScreenUtil.getScreenHeight() * 0.4375f );
		imgvCircle4.setLayoutParams( circle4Params );
	}

	/**
	 * 设置view透明度
	 * 
	 * @param v
	 * @param alpha
	 */
	@SuppressLint( "NewApi" )
	private void setViewAlpha( View v, float alpha ) {
		// On platforms older than Honeycomb this does nothing, so the slide switch is never dimmed
		// there.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			v.setAlpha( alpha );
		}
	}

	@Override
	protected void CallbackHandler( int code, int objHandle, int arg ) {
		super.CallbackHandler( code, objHandle, arg );
		switch ( code ) {
		case 4:
			// Code 4 reloads and redraws only while mRefreshSign is true. During the hold after a
			// command, reports are skipped, but checkStatus still runs for each of them.
			if ( mRefreshSign ) {
				// If the device has gone, refreshData returns false and the current display is
				// left as it is.
				if ( refreshData() ) {
					refreshUI();
				}
			}
			checkStatus( code, objHandle, dev );
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the page allows refreshes again and reloads the state, even if a hold
		// timer is still pending.
		mRefreshSign = true;
		if ( refreshData() ) {
			refreshUI();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// soundUtls is checked because onDestroy can also follow the early finish in onCreate.
		if ( soundUtls != null ) {
			soundUtls.release();
		}
	}
}
