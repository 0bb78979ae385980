/*
 * Preference screen for the lock app: it loads the preference XML, mirrors the lock-screen
 * checkbox into StorageUtil, and reacts to taps in onPreferenceTreeClick. The password checkbox is
 * never toggled directly by a tap; the tap launches EnterPasswordActivity and reverts the box, and
 * onActivityResult then writes or clears the stored password in the default SharedPreferences and
 * sets the box only on RESULT_OK. The home-launcher items resolve the current CATEGORY_HOME
 * handler through PackageManager, either to open that app's details page or to show the launcher
 * chooser. The uninstall item drops device-admin status before starting the system uninstall, and
 * the create, resume and pause steps are forwarded to the RiseSdk instance.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.first.screen.fragment.MainFragment;
import com.first.screen.receiver.LockReceiver;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends PreferenceActivity {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Preference keys looked up with findPreference in R.xml.preference; KEY_LOCKSCREEN_ENABLE
	 * doubles as the StorageUtil key that StartActivity also reads.
	 */
	public static final String KEY_LOCKSCREEN_ENABLE = "key_lockscreen_enable";
	public static final String KEY_PASSWORD_ENABLE = "key_password_enable";
	public static final String KEY_PASSWORD_INPUT = "key_password_input";
	public static final String KEY_ATTACH_TO_EDGE = "key_attach_to_edge";
	public static final String KEY_DOWNLOAD_WALLPAPER_AUTOMATICALLY = "key_download_wallpaper_automatically";
	public static final String KEY_DOWNLOAD_APP_ONLY_IN_WIFI = "key_download_app_only_in_wifi";
	public static final String KEY_FLOAT_WINDOW_ENABLE = "key_float_window_enable";
	public static final String KEY_VIBRATE_FEEDBACK = "key_vibrate_feedback";
	public static final String KEY_ADD_APP_SHORTCUT_TO_FLOATWINDOW = "key_add_app_shortcut_to_floatwindow";
	public static final String KEY_ONLY_SHOW_ON_DESKTOP = "key_only_show_on_desktop";
	public static final String KEY_LOCK_HOME = "key_lock_home";
	public static final String KEY_SET_HOME_AS_USE = "key_set_home_as_use";
	public static final String KEY_CLEAR_DEFAULT_HOME = "key_clear_default_home";
	public static final String KEY_SET_SELF_AS_DEFAULT = "key_set_self_as_default";
	public static final String KEY_UNINSTALL = "key_uninstall";
	public static final String KEY_DOWNLOAD_WALLPAPER_ONLY_IN_WIFI = "key_download_wallpaper_only_in_wifi";
	/**
	 * ENABLE is also used by StartActivity as an intent action aimed at ScreenService.
	 */
	public static final String LOCKSCREEN = "lockscreenbroadcast";
	public static final String ENABLE = "enable";
	/**
	 * Request codes that route EnterPasswordActivity results to the matching branch of
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_PASSWORD_INPUT = 1;
	public static final int REQUEST_CODE_PASSWORD_CANCEL = 2;
	/**
	 * Component and extra names for the pre-API-9 path of showInstalledAppDetails; API 8 uses the
	 * short "pkg" extra and lower levels use the longer name.
	 */
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static  View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	public static Boolean isShown = false;
	private CheckBoxPreference mCheckbox;
	private SharedPreferences mDefaultSP = null;
	private boolean mEnableEnableLock = false;
	/**
	 * One Toast is reused by showToast, so a new message replaces the text on screen instead of
	 * queuing another toast.
	 */
	private Toast mToast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// StorageUtil is initialised before getDB below reads the lock-screen flag.
		StorageUtil.initDB(this);
		addPreferencesFromResource(R.xml.preference);
		mCheckbox = (CheckBoxPreference) findPreference(KEY_LOCKSCREEN_ENABLE);
		// The checkbox shows the StorageUtil value, defaulting to enabled when nothing is stored,
		// instead of the preference's own saved state.
		mCheckbox.setChecked(StorageUtil.getDB(KEY_LOCKSCREEN_ENABLE, true));
		initHomeListPreference();
		RiseSdk.Instance().onCreate(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}
	
	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.getKey().equals(KEY_LOCKSCREEN_ENABLE)) {
			// The CheckBoxPreference has already toggled itself when this runs, so isChecked() is
			// the new value; it is copied to StorageUtil and saved at once.
			StorageUtil.putDB(KEY_LOCKSCREEN_ENABLE,((CheckBoxPreference)preference).isChecked());
			StorageUtil.saveDB();
		} else if (preference.getKey().equals(KEY_PASSWORD_ENABLE)) {
			CheckBoxPreference cp = (CheckBoxPreference) preference;
			Intent intent = new Intent(this,EnterPasswordActivity.class);
			// The box has already flipped, so its new state picks set or cancel; it is then
			// flipped back so that it only changes once onActivityResult receives RESULT_OK.
			if (cp.isChecked()) {
				intent.putExtra(EnterPasswordActivity.TYPE, EnterPasswordActivity.TYPE_INPUT_PASSWORD);
				startActivityForResult(intent, REQUEST_CODE_PASSWORD_INPUT);
				cp.setChecked(false);
			}else{
				intent.putExtra(EnterPasswordActivity.TYPE, EnterPasswordActivity.TYPE_CANCEL_PASSWORD);
				startActivityForResult(intent, REQUEST_CODE_PASSWORD_CANCEL);
				cp.setChecked(true);
			
			}
			
		}else if(preference.getKey().equals(KEY_CLEAR_DEFAULT_HOME)){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// With no default launcher chosen, the HOME intent resolves to the system chooser,
			// whose package is "android"; any other package is the current default.
			ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
			if (res.activityInfo == null) {
				LogUtil.d(TAG, "resolveActivity()--->\u672a\u951f\u63ed\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5e94\u951f\u77eb\u7b79\u62f7\u951f\u65a4\u62f7");
			} else if (res.activityInfo.packageName.equals("android")) {
				LogUtil.d(TAG, "resolveActivity()--->\u951f\u65a4\u62f7\u9ed8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5e94\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
				showToast(getString(R.string.default_setting_is_clear));
			} else {
				LogUtil.d(TAG, "\u9ed8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u4e3a\u951f\u65a4\u62f7"+res.activityInfo.packageName+"."+res.activityInfo.name);
				// A real default launcher exists, so its app details page is opened, where the
				// user can clear the default.
				showInstalledAppDetails(this, res.activityInfo.packageName);
			}
		}else if(preference.getKey().equals(KEY_SET_SELF_AS_DEFAULT)){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
			// With no default set, starting a HOME intent brings up the chooser, where this app
			// can be picked.
			if(res.activityInfo == null || res.activityInfo.packageName.equals("android")){
			

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
			}else if(!isMyLauncherDefault()){
				showToast(getString(R.string.please_clear_default_first));				
			}
		}else if(preference.getKey().equals(KEY_UNINSTALL)){

			// An active device admin cannot be uninstalled, so admin status for LockReceiver is
			// removed before the ACTION_DELETE intent for this package is started.
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName componentName = new ComponentName(SettingActivity.this, LockReceiver.class);
			boolean isActive = mDevicePolicyManager.isAdminActive(componentName);
			if(isActive){
				mDevicePolicyManager.removeActiveAdmin(componentName);
			}
			Uri packageURI = Uri.parse("package:"+getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
			startActivity(uninstallIntent);

		}
		// The superclass result is returned for every key, so default preference handling still
		// runs after the branches above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PASSWORD_INPUT:
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				// The new password arrives in the PASSWORD extra of the returned intent; commit
				// writes it synchronously before the box is checked.
				sp.edit().putString(KEY_PASSWORD_INPUT,data.getExtras().getString(EnterPasswordActivity.PASSWORD)).commit();
				CheckBoxPreference cp = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_PASSWORD_ENABLE);
				cp.setChecked(true);
			}
			break;
		case REQUEST_CODE_PASSWORD_CANCEL:
			if(resultCode == Activity.RESULT_OK){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				// Putting null under the key removes the stored password.
				sp.edit().putString(KEY_PASSWORD_INPUT,null).commit();
				CheckBoxPreference cp = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_PASSWORD_ENABLE);
				cp.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Fills the KEY_SET_HOME_AS_USE list with home activities other than this app's, labels as
	 * entries and package names as values; returns early when that preference is absent or no home
	 * activity resolves.
	 */
	private void initHomeListPreference(){
		 if(getPreferenceScreen().findPreference(KEY_SET_HOME_AS_USE) == null){
			 return;
		 }
  	    Intent intent = new Intent(Intent.ACTION_MAIN);
  	    intent.addCategory(Intent.CATEGORY_HOME);
  	    List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
  	    if(resolveInfos == null || resolveInfos.size() == 0) return;
  	    
  	    // every home app except this one
  	    CharSequence[] entries = new String[resolveInfos.size()-1];
  	    // Arrays are sized one below the resolved count, on the premise that this app is among the
  	    // results exactly once; for example 3 resolved launchers give 2 entries.
  	    String[] entryValues = new String[resolveInfos.size()-1];
  	    // i indexes the output arrays and j the resolved list; after this app's entry is skipped,
  	    // i runs one behind j.
  	    int i = 0;
  	    for (int j = 0; j < resolveInfos.size(); j++) {
  	    	if(resolveInfos.get(j).activityInfo.applicationInfo.packageName.equals(getPackageName())){
  	    		continue;
  	    	}
  	    		
  	    	entries[i] = resolveInfos.get(j).loadLabel(getPackageManager());
  	    	entryValues[i] = resolveInfos.get(j).activityInfo.applicationInfo.packageName;
  	    	LogUtil.i(TAG,"entryValues["+i+"]:"+entryValues[i]);
  	    	i++;
  		}
  	    
  	   ListPreference mListPreference =(ListPreference)getPreferenceScreen().findPreference(KEY_SET_HOME_AS_USE);
  	   mListPreference.setEntries(entries);
  	   mListPreference.setEntryValues(entryValues);
   	 
  	    
    }
	
	 /**
     * 显示程序的详细界面
     */
    public static void showInstalledAppDetails(Context context,String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // 开启InstalledAppDetails来查看app信息
        context.startActivity(intent);
    }
    /**
     * 判断本程序是否为默认的桌面程序
     */
    private boolean isMyLauncherDefault() {  
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);  
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();  
        filters.add(filter);  
        String myPackageName = getPackageName();  
        List<ComponentName> activities = new ArrayList<ComponentName>();  
        PackageManager packageManager = getPackageManager();
        // getPreferredActivities fills activities with the components set as default for the MAIN
        // plus HOME filter; the loop stops at the first one from this package.
        packageManager.getPreferredActivities(filters, activities, null);  
        boolean isDefault = false;
        for (ComponentName activity : activities) { 
        	LogUtil.i(TAG, "ComponentName:--->"+activity.getClassName());
            if (myPackageName.equals(activity.getPackageName())) { 
                isDefault = true;  
                break;  
            }  
        }  
        return isDefault;
    } 
    @Override
    public void onBackPressed() {
    	// Both branches finish this screen; MainActivity is started afterwards only when
    	// MainFragment.mLocking is false, and StartActivity sets it to true before opening
    	// settings.
    	if(MainFragment.mLocking)
    		finish();
    	else{
	    	finish();
	    	startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    	}
    	Log.e("backpressed", "running");
    }
    private void showToast(String text){
		// The toast is created on first use, and later calls only swap its text before showing it
		// again.
		if(mToast == null){
			mToast = Toast.makeText(SettingActivity.this, text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
		}
		mToast.show();
	} 
}
