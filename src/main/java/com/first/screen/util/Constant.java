/*
 * Holds the app's shared constants: integer message codes, folder names, intent action strings,
 * extra and preference keys, market URL prefixes and a downloads path. DOWNLOAD_FILE_SAVE_PATH is
 * computed once, when the class is first loaded, from the public Downloads directory, and ends
 * with a separator so a file name can be appended directly.
 */
package com.first.screen.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class Constant 
{
	/**
	 * The codes from 0x0001 to 0x000A run consecutively, 1 to 10 in decimal.
	 */
	public static final int MSG_EXIT = 0x0001;
	public static final int MSG_ON_DOWNLOAD_START = 0x0002;
	public static final int MSG_ON_DOWNLOADING  = 0x0003;
	public static final int MSG_ON_DOWNLOAD_FINISH = 0x0004;
	public static final int MSG_ON_DOWNLOAD_PAUSE = 0x0005;
	public static final int MSG_ON_DOWNLOAD_CANCEL = 0x0006;
	public static final int MSG_ON_DOWNLOAD_ERROR = 0x0007;
	public static final int MSG_CHANGE_SCREEN_WALLPAPER = 0x0008;
	public static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 0x0009;
	public static final int MSG_SCROLL_ROCKET = 0x000A;
	/**
	 * 0x0064 is decimal 100, so this code does not continue the 1 to 10 run above.
	 */
	public static final int MSG_ALPHA_ROCKET = 0x0064;
	
	//文件夹命名
	public static final String FOLDER_WALLPAPER = "wallpaper";
	public static final String FOLDER_APP = "app";
	
	//动作命名
	public static final String ACTION_GO_TO_PASSWORD_PAGE = "com.first.screen.ACTION_GO_TO_PASSWORD_PAGE";
	public static final String ACTION_CLOSE_SCREEN_LOCK = "com.first.screen.ACTION_CLOSE_SCREEN_LOCK";
	public static final String ACTION_START_WEB_BROWSER = "com.first.screen.ACTION_START_WEB_BROWSER";
	public static final String ACTION_MOBILE_NETWORK_STATE_CHANGE = "com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE";
	
	
	//指定锁屏操作的标志:
	// 1.表示启动系统设置;
	// 2.表示以应用市场的URL的方式启动应用市场;
	public static final int FLAG_ACTION_GO_TO_SETTING	        = 1;
	public static final int FLAG_ACTION_GO_TO_GOOGLE_PLAY = 2;
	/**
	 * Key for passing FLAG_ACTION_GO_TO_SETTING (1) or FLAG_ACTION_GO_TO_GOOGLE_PLAY (2).
	 */
	public static final String KEY_FLAG_ACTION_AFTER_CLOSE_SCREEN = "key_flag_action_after_close_screen";
	
	
	//广播声明
	public static final int NOTIFICATION_ID_DRAGBALL = 1;
	/**
	 * Shares the value 1 with NOTIFICATION_ID_DRAGBALL but is a separate kind of value, so the two
	 * may not be swapped.
	 */
	public static final int FLAG_SCREEN_BROADCAST  = 1;
	
	//广播传递的参数声明
	public static final String KEY_DOWNLOAD_URL = "key_download_url";
	public static final String KEY_SAVE_PATH = "key_save_path";
	public static final String KEY_FLAG = "key_flag";
	public static final String KEY_REQUEST_WEB_URL = "key_request_web_url";
	public static final String EXTRA_KEY_WEB_BROWSE_ARGUMENTS = "extra_key_web_browse_arguments";
	public static final String EXTRA_KEY_ARGUMENTS_FOR_SCREEN_CLOSED = "extra_key_arguments_for_screen_closed";
	public static final String EXTRA_KEY_MOBILE_NETWORK_ENABLE = "extra_key_mobile_network_enable";
	public static final String EXTRA_KEY_ADD_SHORTCUT_OF_APP = "extra_key_add_shortcut_of_app";
	
	/**
	 * Appended to a name in DOWNLOAD_FILE_SAVE_PATH, this gives an installable package file name.
	 */
	public static final String SUFFIX_APK = ".apk";
	
	/**
	 * A package name is appended to either prefix: the first uses the market scheme, the second
	 * the web address form.
	 */
	public static final String PREFIX_GOOGLE_MARKET1 = "market://details?id=";
	public static final String PREFIX_GOOGLE_MARKET2 = "https://play.google.com/store/apps/details?id=";
	 
	/**
	 * Holds the same string as FOLDER_WALLPAPER.
	 */
	public static final String WALLPAPER_FOLDER = "wallpaper";
	/**
	 * These key strings address stored preferences, so changing their text, spelling included,
	 * stops reading values saved under the old key.
	 */
	public static final String PREF_KEY_WALLPAPER_CURRENT  = "pref_key_wallpaper_current";
	public static final String PREF_KEY_IMAGE_URLS_VERSION = "pref_key_image_urls_version";
	public static final String PREF_KEY_APP_LIST_VERSION = "pref_key_app_list_version";
	public static final String PREF_KEY_APP_LIST = "pref_key_app_list";
	public static final String PREF_KEY_SYSTEM_CACULATOR = "pref_key_system_caculator";
	public static final String PREF_KEY_NERVER_USE_BEFORE = "pref_key_nerver_use_before";
	public static final String PREF_KEY_BLOCK_NETWORK_IMAGE = "pref_key_block_network_image";

	//其它
	@SuppressLint("NewApi")
	public static final String DOWNLOAD_FILE_SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
	public static final String SHARED_PREFERENCE_SHORTCUT_APPS = "shared_preference_shortcut_apps";
}
