package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

public class AppAboutActivity extends BaseActivity   
{
	/**
	 * Subfolder of the app's files directory, used as the WebView app cache path and pruned of
	 * entries older than one day before each in-page navigation.
	 */
	private final static String CACHE_PATH = "/webcache";
	private ImageView img_logo;
	
	private TextView txt_local_version;
	/**
	 * Counts taps on the blank title button; reset when AppTimerManager.clickInTime reports a tap
	 * outside its window.
	 */
	private int mClickCounter;
	private Bundle Extras;
	/**
	 * Each two-letter token is replaced once by the setters called from getDevData; the field is
	 * rewritten in place, so after the first pass the tokens are gone.
	 */
	public String ABOUT_URL = 
			"http://www.vendor-about.example/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
	/**
	 * Read from the intent extra "handle" (0 when absent) and used by getDev to find the user and
	 * device.
	 */
	private int handle = 0;
	/**
	 * Set by onReceivedError and read by onPageFinished to choose between hiding and showing the
	 * local container.
	 */
	private	boolean is_error_page = false;
	private final static int WEB_ERROR = 1;
	/**
	 * Chosen in onCreate: false means the web page layout; is_galaxy_public then decides which
	 * intro blocks and which views stay hidden.
	 */
	private boolean is_local_about;
	private boolean is_galaxy_public=true;
	private TextView tvIntroTitle;
	private View vLocalContainer;
	private TextView txt_name_version;
	private final static int IJUNKONWN = 0xff;
	private TextView txt_privacy_policy;
	private WebView webview_about_main;
	
	/**
	 * Counts logo taps; kept apart from mClickCounter, which serves the title button.
	 */
	private int clickCounter = 0;
	
	private boolean isDisplayHideInfo = false;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 7000;
	/**
	 * Looks up the views shared by both layouts, the name view or the web view depending on
	 * is_local_about, and wires the logo's hidden DNS-cache tap counter.
	 */
	@Override
	protected void initSubView(){
		super.initSubView();
		
		img_logo = (ImageView)this.findViewById(R.id.img_about_logo);
		txt_local_version = (TextView)this.findViewById(R.id.txt_local_version);
		// The privacy link is made visible and clickable only when this config flag is set.
		if(ConfigUtils.is_support_show_privacy_policy){
			txt_privacy_policy = (TextView)this.findViewById(R.id.txt_privacy_policy);
			txt_privacy_policy.setVisibility(View.VISIBLE);
			txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					UIHelper.showPrivacyPolicyPage(AppAboutActivity.this);
				}
			});
		}
		txt_privacy_policy = (TextView)this.findViewById(R.id.txt_privacy_policy);
		if(is_local_about == false)
		{
			webview_about_main = (WebView)this.findViewById(R.id.web_about);
		}
		else 
		{
			txt_name_version = (TextView)this.findViewById(R.id.tv_app_name);
			
			JustifyTextView tvIntro = (JustifyTextView) findViewById(R.id.tv_intro_msg);
			TextView tvConnect = (TextView) findViewById(R.id.tv_connect_way);
			TextView txt_copyright = (TextView) findViewById(R.id.txt_local_copyright);
			if (is_galaxy_public){
				tvIntro.setVisibility(View.INVISIBLE);
				tvConnect.setVisibility(View.INVISIBLE);
				txt_copyright.setVisibility(View.INVISIBLE);
			}
		}
		
		vLocalContainer = findViewById(R.id.rel_local_container_);
		tvIntroTitle = (TextView)findViewById(R.id.tv_intro_title);
		img_logo.setClickable(true);
		img_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickCounter ++;
				
				// On the fifth tap (while isDisplayHideInfo is false) the counter restarts and
				// CLib cleans the DNS cache; a return of 0 is reported as success, any other value
				// as failure.
				if(clickCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && !isDisplayHideInfo){
					//单元重置
					clickCounter = 0;
					//清理一下DNS缓存
					if(CLib.ClDnsCacheClean() == 0){
						AlertToast.showShortAlert(getApplicationContext(),getString(R.string.dns_cache_clean_success));
					}else{
						AlertToast.showShortAlert(getApplicationContext(),getString(R.string.dns_cache_clean_failed));
					}
				}
			}

		});
	}
	
	/**
	 * Message what 0, posted when a page finishes without error, hides the local container; any
	 * other value falls through and returns false.
	 */
	protected Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				dismissDefualtViews();
				break;
			}
			return false;
		}
	});
	
	/**
	 * After delay milliseconds, resets the logo tap counter and the hidden-info flag on the
	 * current thread's looper.
	 */
	private void clearClickCounterDelayed(long delay){
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	clickCounter = 0;
            	isDisplayHideInfo = false;
            }
        }, delay);
	}
	
	/**
	 * Hides the local container; the WebView is made visible only in the remote, non-public mode,
	 * the only mode where it was looked up.
	 */
	private void dismissDefualtViews(){
		//隐藏布局
		vLocalContainer.setVisibility(View.GONE);
		
		if (!is_local_about && !is_galaxy_public) {
			webview_about_main.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds a title button with blank text; five counted taps in a row clear the app's data, and
	 * any tap that clickInTime(5000L) rejects restarts the count.
	 */
	private void addHintClearAppCache(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppTimerManager.clickInTime(5000L)){
					mClickCounter ++;
					if(mClickCounter >= 5){
						mClickCounter = 0;
						clearAppCache();
					}
				}else{
					mClickCounter = 0;
				}
			}
		};
		
		addTitleButton("      ",listener);
	}
	
	/**
	 * On API 19 and later this wipes all of the app's user data through ActivityManager; on older
	 * versions nothing happens.
	 */
	private void clearAppCache(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			activityManager.clearApplicationUserData();
		}
	}
   
   /**
    * Walks dir recursively and deletes every entry last modified more than numDays days ago,
    * returning how many deletions succeeded; a null or non-directory dir returns 0.
    */
   private int clearCacheFolder(File dir, long numDays) {
	    int deletedFiles = 0;
	    if (dir != null && dir.isDirectory()) {
	        try {
	            File[] files=dir.listFiles();
	            if(files!=null&&files.length>0)
	            {
		            // With numDays = 1 the cutoff is now minus 86,400,000 ms; subdirectories are
		            // emptied first so that their own delete can succeed.
		            for (File child:files) {
		                // first delete subdirectories recursively
		                if (child.isDirectory()) {
		                    deletedFiles += clearCacheFolder(child, numDays);
		                }
		
		                // then delete the files and subdirectories in this dir
		                // only empty directories can be deleted, so subdirs have been done first
		                if (child.lastModified() < System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS) {
		                    // A directory that still holds newer files fails to delete and is
		                    // simply not counted.
		                    if (child.delete()) {
		                        deletedFiles++;
		                    }
		                }
		            }
	            }
	        }
	        catch(Exception e)
	        {
	        	// Any exception ends the walk of this directory, and the count gathered so far is
	        	// still returned.
	        	e.printStackTrace();
	        }
	    }
	    return deletedFiles;
	}

	/**
	 * Only logs the library callback; this screen does not react to events.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.Activity.d("xxxddd AppAboutActivity event =" + event + ",obj_handle = " + obj_handle + ",callback_handle"+ callback_handle);
	}
	//------------------------------------------------------//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the handle and the device before choosing a layout, since the remote branch
		// depends on the device's vendor id.
		super.onCreate(savedInstanceState); 
		Extras = this.getIntent().getExtras();
		if(Extras!=null)
			handle = Extras.getInt("handle", 0);
		DevInfo dev = getDev();
		
		//无logo，显示本地界面
		if(Config.getInstance(this).airplug_vendorid.equals("nologo") ){
			// Each vendor-id branch sets both mode flags and the layout; some branches also
			// recolor the intro and connection texts with main_color or change which texts are
			// visible.
			is_local_about = true;
			is_galaxy_public = true;
			setContentView(R.layout.page_about_us_local_info);
			JustifyTextView tvIntro = (JustifyTextView)findViewById(R.id.tv_intro_msg);
			if (tvIntro != null){
				tvIntro.setVisibility(View.VISIBLE);
			}
		}
		//显示本地界面
		else if(Config.getInstance(this).airplug_vendorid.equals("zfsmart")){			
				is_galaxy_public = false;
				is_local_about = true;
	            setContentView(R.layout.page_about_us_local_info);
	            img_logo.setBackgroundDrawable(null);	           
		}
		else if(Config.getInstance(this).airplug_vendorid.equals("qpcp")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView txt_local_version = (TextView)findViewById(R.id.txt_local_version);
			JustifyTextView tvIntro = (JustifyTextView)findViewById(R.id.tv_intro_msg);
			TextView tvConnect = (TextView)findViewById(R.id.tv_connect_way);
			TextView txt_copyright = (TextView) findViewById(R.id.txt_local_copyright);
			tvIntro.setTextColor(main_color);
			tvConnect.setTextColor(main_color);
			tvConnect.setVisibility(View.VISIBLE);
			txt_copyright.setVisibility(View.INVISIBLE);
			txt_local_version.setVisibility(View.INVISIBLE);
		}
		 else if(Config.getInstance(this).airplug_vendorid.equals("KateDaZhi") ||
						Config.getInstance(this).airplug_vendorid.equals("Kate")||
						Config.getInstance(this).airplug_vendorid.equals("KateKmc")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView txt_local_version = (TextView)findViewById(R.id.txt_local_version);
			JustifyTextView tvIntro = (JustifyTextView)findViewById(R.id.tv_intro_msg);
			TextView tvConnect = (TextView)findViewById(R.id.tv_connect_way);
			TextView txt_copyright = (TextView) findViewById(R.id.txt_local_copyright);
			tvIntro.setTextColor(main_color);
			tvConnect.setTextColor(main_color);
			tvConnect.setVisibility(View.VISIBLE);
			txt_copyright.setVisibility(View.VISIBLE);
			txt_local_version.setVisibility(View.INVISIBLE);
		}
		 else if(Config.getInstance(this).airplug_vendorid.equals("htllock")){
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_local_info);
				if (ConfigUtils.is_huton_expo){
					TextView tvTest = (TextView)findViewById(R.id.tv_app_test);
					tvTest.setVisibility(View.VISIBLE);
					tvTest.setText(getString(R.string.htl_about_test_tip));
				}
		}
		 else if(Config.getInstance(this).airplug_vendorid.equals("ql")){
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_oem);
			}
		else if(Config.getInstance(this).airplug_vendorid.equals("corey_version")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		
		        }
		else if(Config.getInstance(this).airplug_vendorid.equals("new-deal") ||
			Config.getInstance(this).airplug_vendorid.equals("Romania")||
			Config.getInstance(this).airplug_vendorid.equals("youtai")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		} else if (Config.getInstance(this).airplug_vendorid != null
				&& !Config.getInstance(this).airplug_vendorid
						.equals("ixnezo")
				&& !Config.getInstance(this).airplug_vendorid.equals("nologo")) {
			// Any other non-null vendor id that is not one of the two listed gets the public local
			// layout.
			is_galaxy_public = true;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		} else {
			// For the remaining ids the config flag use_local_about decides first; otherwise a
			// device reporting a different vendor id gets the web page, and everything else gets
			// the public local layout.
			is_local_about = Config.getInstance(this).use_local_about;
			if (is_local_about) {
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_local_info);
			}
			else if (dev != null && dev.vendor_id != null
					&& !dev.vendor_id.equals("ixnezo") ) {
				is_local_about = false;
				is_galaxy_public = false;
				setContentView(R.layout.page_aboutus);
			} else
			{
				is_local_about = true;
				is_galaxy_public = true;
				setContentView(R.layout.page_about_us_local_info);
			}
		}
		
		// This flag overrides every earlier choice and forces the detailed local layout.
		if(Config.getInstance(this).is_support_show_about_detail){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		}
		
		// For local version "2.1" and version code 35 this yields "V2.1.35".
		StringBuffer tips = new StringBuffer();
		tips.append("V")
			.append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
		txt_local_version.setText(tips);
		
		this.setTitle(getString(R.string.sys_settings_about));
		if(is_local_about == false)
		{
			getDevData(dev);
			getAboutData();
		}
		else if(txt_name_version!=null)
		{
			StringBuffer v = new StringBuffer();
			v.append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
			
			CLibInfo libInfo = CLib.ClGetInfo();
			if (libInfo != null)
			{
				v.append("(").append(String.valueOf(libInfo.svn)).append(")");
			}
			txt_name_version.setText(getString(R.string.app_name)+" V"+v.toString());
			
			txt_name_version.setTextColor(main_color);
			txt_local_version.setVisibility(View.GONE);
			TextView txt_copyright = (TextView) findViewById(R.id.txt_local_copyright);
			txt_copyright.setText(MyUtils.getCopyright(this));
		}
	}
	
	/**
	 * A phone user takes the first device of the CLib user for handle; otherwise the user
	 * manager's master device is used; null when no user or device is found.
	 */
	private DevInfo getDev() {
		DevInfo dev = null;
		if(isPhoneUser)
		{
			UserInfo user = CLib.UserLookup(handle);
			if(user!=null&&user.dev!=null&&user.dev.length>0)	
				dev = user.dev[0];
		}
		else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				dev = user.getMasterDeviceInfo();
		}
		
		return dev;
	}
	 
	// fill the placeholders of the about page URL
	private void getDevData(DevInfo dev) {
		// The setters run in sequence and must all precede getAboutData, which loads ABOUT_URL as
		// it stands.
		setDevSn(dev);
		setDevVendorid(dev);
		setAppType();
		setVersion();
		setAboutPageLanguage();
		setDevType(dev);
		setDevExpType(dev);
	}
	
	/**
	 * "en" selects the English page; any other value, including null, selects the Chinese one.
	 */
	protected void setAboutPageLanguage() {
		language = ConfigUtils.getLanguage();
		if (language != null && language.equals("en")) {
			ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
		} else {
			ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
		}
	}

	private void setVersion() {
		String version = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
		if (version != null && version.length()>0) {
			// For local version "2.1" and code 35 the VV token becomes "2.1.35".
			ABOUT_URL = ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode());
		} else {
			PackageInfo pi;
			try {
				pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionName = pi.versionName;
				double versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				String str[] = versionName.split(" ");
				String content = str[0].trim();
				double version1 = Double.parseDouble(content);
				ABOUT_URL = ABOUT_URL.replaceAll("VV", versionCode + "."+ version1);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} 
	}

	private void setAppType() {
		// The ZZ token takes the app type from Config.
		ABOUT_URL = ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
	}

	/**
	 * The device's own vendor id wins when it is non-empty; otherwise, or with no device, the
	 * app's configured vendor id is used.
	 */
	private void setDevVendorid(DevInfo dev) {
		if (dev != null) {
			if(dev.vendor_id==null||dev.vendor_id.equals("")){
				ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
			}else{
				ABOUT_URL = ABOUT_URL.replaceAll("YY", dev.vendor_id);
			}
		} else {
			ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
		}
	}

	/**
	 * With no device the serial token becomes an empty string.
	 */
	private void setDevSn(DevInfo dev) {
		if (dev != null) {
			ABOUT_URL = ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
		} else {
			ABOUT_URL = ABOUT_URL.replaceAll("XX", "");
		}
	}
	
	private void setDevType(DevInfo dev) {
		if (dev != null) {
			ABOUT_URL = ABOUT_URL.replaceAll("MM", dev.sub_type + "");
		} else {
			// 0xff + "" gives the text "255", which is substituted when no device is known.
			ABOUT_URL = ABOUT_URL.replaceAll("MM", IJUNKONWN + "");
		}
	}
	
	private void setDevExpType(DevInfo dev) {
		if (dev != null) {
			ABOUT_URL = ABOUT_URL.replaceAll("NN", dev.ext_type + "");
		} else {
			ABOUT_URL = ABOUT_URL.replaceAll("NN", IJUNKONWN + "");
		}
	}

	/**
	 * Enables JavaScript and the WebView app cache in CACHE_PATH, installs the page callbacks and
	 * loads the fully built ABOUT_URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void getAboutData() {
		WebSettings  settings = webview_about_main.getSettings();  	
		settings.setJavaScriptEnabled(true); 
		settings.setAppCacheEnabled(true);
		final String appCachePath = getFilesDir().getAbsolutePath()+CACHE_PATH;  
		settings.setAppCachePath(appCachePath);  
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_about_main.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Success is posted to the handler as what 0 rather than handled inline.
				if (!is_error_page) 
				{
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);							
				} 
				else 
				{
					// After an error the local container is shown instead of the page.
					showDefualtViews();
				}
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{   
				super.onPageStarted(view, url, favicon);   
			} 
			
			// Stops and blanks the failing page and sets is_error_page so the following
			// onPageFinished shows the local views.
			public void onReceivedError(WebView view,   int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

				view.stopLoading();
				view.clearView();
				is_error_page = true;
				Message msg = handler.obtainMessage();
				msg.what = WEB_ERROR;
				handler.sendMessage(msg);							
			}
			
			
		    // Prunes the cache folder of entries older than one day, then keeps every navigation
		    // inside this WebView by loading the URL itself and returning true.
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	clearCacheFolder(new File(getFilesDir().getAbsolutePath()+CACHE_PATH), 1);
		        view.loadUrl(url); 
		        return true;  
		    } 		
		});
		webview_about_main.loadUrl(ABOUT_URL);
	}


	/**
	 * Hides the WebView in remote mode and in the public local mode, shows the local container and
	 * writes the version without the "V" prefix, e.g. "2.1.35".
	 */
	private void showDefualtViews(){
		if (!is_local_about || (is_local_about && is_galaxy_public)) {
			webview_about_main.setVisibility(View.GONE);
		}
		
		vLocalContainer.setVisibility(View.VISIBLE);
		StringBuffer version = new StringBuffer();
		version.append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
		txt_local_version.setText(version.toString());
	}
	
	/**
	 * Back first walks the WebView's history; only when there is none does the default handling
	 * close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview_about_main != null) && webview_about_main.canGoBack()) 
		{
			webview_about_main.goBack();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
