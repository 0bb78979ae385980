package com.first.screen.util;

/**
 * Event keys. Some values do not match their field names (PAGER_SHOW_TIMERS is
 * "timer_show_timers"); the values are what is tracked, so leave them unchanged when renaming fields.
 */
public class TrackEvent {

	// 解锁统计
	// 解锁次数
	public static final String UNLOCK_TIMERS = "unlock_timers";
	// 振动解锁
	public static final String UNLOCK_VIBRATOR = "unlock_vibrator";
	// 语音解锁
	public static final String UNLOCK_VOICE = "unlock_voice";
	// 通过密码解锁
	public static final String UNLOCK_WITH_PASSWORD = "unlock_with_password";
	// 无密码解锁
	public static final String UNLOCK_WITHOUT_PASSWORD = "unlock_without_password";
	// slideup手势打开功能统计
	public static final String OPEN_SLIDEUP_FUNCTION = "open_slideup_function";
	// 主题列表点击
	public static final String MAIN_INTERFACE_LIST = "main_interface_list";
	// 进入密码界面次数
	public static final String ENTER_PASSWORD_INTERFACE_TIMERS = "enter_password_interface_timers";
	// 用户主题中心页面的显示
	public static final String PAGER_SHOW_TIMERS = "timer_show_timers";
	// 主题点击统计
	public static final String THEME_CLICK_TIMERS = "theme_click_timers";
	// 更新主题的点击
	public static final String UPDATE_CLICK_TIMERS = "update_click_timers";
	// 更新主题完成
	public static final String UPDATE_GO_TIMERS = "update_go_timers";
	// 更新主题取消
	public static final String UPDATE_CANCEL_TIMERS = "update_cancel_timers";
	// showon desktop 的快捷方式点击统计
	public static final String SHOW_ON_DESKTOP_TIMERS = "show_on_desktop_timers";
	// showon Locksreen 的图标 点击统计
	public static final String SHOW_ON_LOCKSCREEN_TIMERS = "shwo_on_lockscreen_timers";
	// 更多功能界面展示统计
	public static final String SHOW_TIMERS = "show_timers";
	// 更多功能点击统计
	public static final String FUNCTION_CLICK_TIMERS = "function_click_timers";
	// 天气界面
	public static final String WEATHER_INTERFACE = "weather_interface";
	
	public final static String SETTING_INTERFACE = "setting_interface";
	public final static String LOCK_SCREEN_INTERFACE = "lock_screen_interface";
	public final static String ALL_THEME = "all_theme";
	public final static String MINE_THEME = "mine_theme";
	public final static String SETTING_CLICK_TIMERS = "setting_click_timers";
	public final static String BOTTOM_CONTROL_GROUP = "bottom_control_group";
	

	/**
	 * Generic values shared by several events rather than event names of their own.
	 */
	public final static String CLOSE = "close";
	public final static String OPEN = "open";
	
	public final static String CLOSE_SCREENLOCK = "close_screenlock";
	public final static String SUGGESTION_INTERFACE = "suggestion_interface";
	public final static String SEND_SUGGESTION = "send_suggestion";
	public final static String SUGGESTION_CONTENT = "suggestion_content";
	
	public final static String UNIT = "unit";
	public final static String REFUSE_FIVE_STAR = "refuse_five_star";
	
}
