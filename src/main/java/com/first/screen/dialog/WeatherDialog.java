/*
 * Builds the lock-screen weather panel: a current-conditions header, five forecast rows and a grid
 * of themes. The constructor inflates the layout and `findview` binds the widgets, then posts
 * `themeList`, which fills the grid from the RiseSdk "themes" array. `MyTask` starts a thread that
 * finds the city by IP address, converts its name to pinyin and calls `requestWeather`. The
 * ApiStoreSDK callback stores `current` and `dailyForecast` in fields and sends a message to
 * `handler`, which reads those fields and fills the views. So these fields and `cityname` are
 * written on worker threads and read on the handler's thread.
 */
package com.first.screen.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.first.screen.fangcm.NewMainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.Util;
import com.first.screen.weather.MyLocation;
import com.first.screen.weather.Weather_GridViewAdapter;
import com.first.screen.weather.WorkClass;
import com.first.screen.widget.ThemeListRe;
import com.first.screen.util.TrackEvent;
import com.my.recommend.HanziToPinyin;
import com.my.recommend.MyGridView;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDialog {
	
	private View view;
	private LayoutInflater inflater;
	private Context context;
	public MyGridView mGridView;
	private TextView gridtitle;
	
	
	private TextView date0,date1,date2,date3,date4;
	private TextView tmp0,tmp1,tmp2,tmp3,tmp4;
	private ImageView img0,img1,img2,img3,img4;

	
	private static Handler listHandler;
	
	private Bitmap bitmap ;                                           
	private List<Integer> list;
	private List<Bitmap> picBitmap;
	
	private List<ThemeListRe> weatherDialogThemeList;
	
	private LinearLayout header;
	private LinearLayout footer;
	private LinearLayout weather_linear;
	private ImageView weather_image;
	
	private TextView city;
	private TextView temperature;
	private ImageView header_image;
	private ImageView footer_image;
	
	String cityname;
	JSONArray dailyForecast;
	JSONObject current;
	WorkClass	workclass;
	
	MyLocation mylocation;
	
	/**
	 * Runs `findview` first, so the grid and all text views exist before the weather request can
	 * lead to `handler` writing to them. `hour` is taken once here and is not refreshed later.
	 */
	public WeatherDialog(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.ls_weather_main, null);
		
		workclass = new WorkClass(context);
		findview();
		
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		MyTask myTask = new MyTask();
		myTask.doInBackground("");
		
	}

	public View getView(){
		return view;
	}
	
	/**
	 * Binds every widget and sets white text, then hides the weather block. It stays hidden until
	 * a successful response is handled. The theme grid is filled later, by the `themeList`
	 * runnable passed to `post`.
	 */
	private void findview(){
		
		gridtitle=(TextView) view.findViewById(R.id.gridtitle);
		gridtitle.setTextColor(Color.WHITE);
		String fontPath = "fonts/roboto_regular.ttf";
        Typeface tface = Typeface.createFromAsset(context.getAssets(), fontPath);
        gridtitle.setTypeface(tface);
        // An alpha of 178/255, about 0.70, dims the grid title.
        gridtitle.setAlpha(178 / 255f);   
		
		mGridView = (MyGridView) view.findViewById(R.id.picture);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list = new ArrayList<Integer>();
		
		picBitmap = new ArrayList<Bitmap>();		
		post(themeList);
		mGridView.setOnItemClickListener(new ClickItem());
		
		header = (LinearLayout) view.findViewById(R.id.header);
		header_image = (ImageView) view.findViewById(R.id.header_Pic);
		
		footer = (LinearLayout) view.findViewById(R.id.footer);
		footer_image = (ImageView) view.findViewById(R.id.footer_pic);
		
		city = (TextView) view.findViewById(R.id.city);
		city.setTextColor(Color.WHITE);
		temperature = (TextView) view.findViewById(R.id.temperature);
		temperature.setTextColor(Color.WHITE);
		
		weather_image=(ImageView) view.findViewById(R.id.weather_image);
		
		weather_linear=(LinearLayout) view.findViewById(R.id.weather);
		
		
		date0=(TextView) view.findViewById(R.id.day0);
		img0	=(ImageView) view.findViewById(R.id.temperature_pic0);
		date0.setTextColor(Color.WHITE);
		temperature.setTextColor(Color.WHITE);
		tmp0 = (TextView) view.findViewById(R.id.temperature_num0);
		tmp0.setTextColor(Color.WHITE);
		
		date1=(TextView) view.findViewById(R.id.day1);
		img1	=(ImageView) view.findViewById(R.id.temperature_pic1);
		tmp1 = (TextView) view.findViewById(R.id.temperature_num1);
		date1.setTextColor(Color.WHITE);
		tmp1.setTextColor(Color.WHITE);
		
		date2=(TextView) view.findViewById(R.id.day2);
		img2	=(ImageView) view.findViewById(R.id.temperature_pic2);
		tmp2 = (TextView) view.findViewById(R.id.temperature_num2);
		date2.setTextColor(Color.WHITE);
		tmp2.setTextColor(Color.WHITE);
		
		date3=(TextView) view.findViewById(R.id.day3);
		img3	=(ImageView) view.findViewById(R.id.temperature_pic3);
		tmp3 = (TextView) view.findViewById(R.id.temperature_num3);
		date3.setTextColor(Color.WHITE);
		tmp3.setTextColor(Color.WHITE);
		
		date4=(TextView) view.findViewById(R.id.day4);
		img4	=(ImageView) view.findViewById(R.id.temperature_pic4);
		tmp4 = (TextView) view.findViewById(R.id.temperature_num4);
		date4.setTextColor(Color.WHITE);
		tmp4.setTextColor(Color.WHITE);
		
		weather_linear.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the exception message and then one stack frame per line. A null throwable gives "".
	 */
	String getStackTrace(Throwable e) {
		if (e != null) {
			StringBuilder str = new StringBuilder();
			str.append(e.getMessage() + "\n");
			for (int i = 0; i < e.getStackTrace().length; i++) {
				str.append(e.getStackTrace()[i] + "\n");
			}
			return str.toString();
		} else {
			return "";
		}
	}
	String cityPinyin = "";
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * this dialog. what 1 shows the weather, 0 shows a toast and hides the weather block, and -1
	 * shows a toast but leaves the block as it is.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				String currentTemp = "";String code_now = "";
				
				try {
					
					// Reads whatever `current` holds when the message is handled. If several
					// messages were sent, each one shows the latest values.
					currentTemp = current.getString("tmp");
					code_now = current.getJSONObject("cond").getString("code");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				city.setText(cityname);
				temperature.setText(currentTemp + "℃");
				weather_image.setImageResource(workclass.getImageBigPicture(code_now));
				parseArray(dailyForecast);
		    	weather_linear.setVisibility(View.VISIBLE);		    		    
			}else if(msg.what == 0){
				Toast.makeText(context, "天气信息获取失败", Toast.LENGTH_LONG).show();
	    		weather_linear.setVisibility(View.GONE);
	    	}else if(msg.what == -1){
	    		Toast.makeText(context, "定位失败，无网络", Toast.LENGTH_LONG).show();
	    	}
		};
		
	};
	Weather_GridViewAdapter gvAdapter;
	/**
	 * Passes each forecast entry with its index to `dealWidth`. A missing or empty array leaves
	 * the rows untouched. An entry that fails to parse is logged and skipped.
	 */
	private void parseArray(JSONArray dailyForecast){
		if (dailyForecast == null || dailyForecast.length() <= 0) {
			return;
		}
		for (int i = 0; i < dailyForecast.length(); i++) {
			JSONObject day;
			try {
				day = dailyForecast.getJSONObject(i);
				dealWidth(day, i);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	Calendar calendar;
	int hour;
	/**
	 * Fills forecast row `i`. Only indices 0 to 4 have a row; any later entry is parsed and then
	 * ignored by the switch. With min "12" and max "20", the row reads "12℃ ~20℃".
	 */
	public void dealWidth(JSONObject day,int i){

		
		String date = null,max= null,min= null,code = "";
		
		try {
			
			date = day.getString("date");
			
			JSONObject tmp = day.getJSONObject("tmp");
			max = tmp.getString("max");
			min = tmp.getString("min");
			
			JSONObject cond = day.getJSONObject("cond");
			if(hour > 6 && hour < 18	){
				code = cond.getString("code_d");
			}else{
				code = cond.getString("code_d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		switch(i){
			case 0:				
				date0.setText(WorkClass.getWeeks(date));
				img0.setImageResource(workclass.getImagePicture(code));			
				tmp0.setText(min + "℃ ~" + max + "℃");
				break;
			case 1:				
				date1.setText(WorkClass.getWeeks(date));
				img1.setImageResource(workclass.getImagePicture(code));
				tmp1.setText(min + "℃ ~" + max + "℃");				
				break;
			case 2:				
				date2.setText(WorkClass.getWeeks(date));
				img2.setImageResource(workclass.getImagePicture(code));
				tmp2.setText(min + "℃ ~" + max + "℃");
				break;
			case 3:				
				date3.setText(WorkClass.getWeeks(date));
				img3.setImageResource(workclass.getImagePicture(code));
				tmp3.setText(min + "℃ ~" + max + "℃");
				break;
			case 4:				
				date4.setText(WorkClass.getWeeks(date));
				img4.setImageResource(workclass.getImagePicture(code));
				tmp4.setText(min + "℃ ~" + max + "℃");
				break;
		}
	}
	
	
	/**
	 * `doInBackground` does its work on a thread it creates itself. It only starts that thread and
	 * returns at once.
	 */
	public class MyTask extends AsyncTask<String, Integer, String>{

		
		@Override
		protected String doInBackground(String... params) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					if(workclass.isZh()){
						cityname = "北京";
					} else {
						cityname = "Canberra";
					}
					
					mylocation = new MyLocation(context);
					// Replaces the locale default set just above with the city found from the IP
					// address.
					cityname = mylocation.getCityByIp();
					country = mylocation.getCountry();
					
					if(cityname != null && country != null){
						if(country.contains("中国")){
							// When the country contains "中国", the last character of the city name
							// is dropped.
							cityname = cityname.substring(0,cityname.length()-1);  
						}
						// Removes the last 4 or 5 characters and trims. For example, "Sydney City"
						// becomes "Sydney" and "New York State" becomes "New York".
						if(cityname.contains("City")){
							cityname = cityname.substring(0, cityname.length()-4).trim();
						}else if(cityname.contains("State")){
							cityname = cityname.substring(0, cityname.length()-5).trim();
						}
						
						cityPinyin = getPinYin(cityname);
					requestWeather(cityPinyin);
					}else{
						// Message -1 is sent when the city or the country could not be found. No
						// weather request is made.
						Message msg = new Message();
						msg.what = -1;
						handler.sendMessage(msg);
					}
					
				}
			}).start();
			
			// The thread runs on its own, so this returns `cityname` as it is at this moment,
			// which the thread may not have written yet.
			return cityname;
		}
			
		
	}
	

	String country;

	/**
	 * Sends a GET with the city name as its only parameter. The response is handled on the SDK's
	 * callback thread, so the results are handed to `handler` through fields and messages.
	 */
	private void requestWeather(String city){
		// 以"北京"为例，直接把city的值填为城市的名称即可
		Parameters para = new Parameters();
		para.put("city", city);
		ApiStoreSDK.execute("http://apis.baidu.com/heweather/weather/free",
				"GET",
				para,
				new ApiCallBack() {

					@Override
					public void onSuccess(int status, String responseString) {
						Log.i("sdkdemo","onSuccess");
						try {
							// Only a status of 200 is parsed. Any other status, an empty array or
							// a JSON error sends no message, so the panel stays as it was.
							if(status==200){
								JSONArray array;
								JSONObject object = new JSONObject(responseString);
									
									array = object.getJSONArray("HeWeather data service 3.0");
								if (array != null && array.length() > 0) {
									// Each item overwrites `current` and `dailyForecast` and sends
									// its own message 1.
									for (int i = 0; i < array.length(); i++) {
										JSONObject weatherItem = array.getJSONObject(i);
										current = weatherItem.getJSONObject("now");
										
										dailyForecast = weatherItem.getJSONArray("daily_forecast");										
										Message msg=new Message();
									    	msg.what=1;
									    	handler.sendMessage(msg);
									}
									return;
								}
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
							Log.e("tag", "current -----------------------"+ current);
						}
						
					}

					@Override
					public void onComplete() {
						Log.i("sdkdemo","onComplete");
					}

					@Override
					public void onError(int status, String responseString, Exception e) {
						Log.i("sdkdemo","onError, status: " + status + "  " + responseString);
						Log.i("sdkdemo","errMsg: " + (e ==null ? "" : e.getMessage()));
						// Message 0 shows the failure toast and hides the weather block.
						Message msg=new Message();
				    	msg.what=0;
				    	handler.sendMessage(msg);
					}
				}
		);
	}
	
	
	/**
	 * Returns the pinyin of the whole input, or null when the input is null.
	 */
	public static String getPinYin(String input) {
		if (input != null)
			return HanziToPinyin.getInstance().convertAll(input);
		else
			return null;
	}
	
	/**
	 * Builds the list of up to four themes for the grid from the RiseSdk extra data.
	 */
	private Runnable  themeList = new Runnable() {

		@Override
		public void run() {
			List<ThemeListRe> jsonlist = new ArrayList<ThemeListRe>();
			// `num` is the loop limit. Each theme whose package is already installed adds one to
			// it, so the loop reads one entry further. For example, if entry 1 is installed, `num`
			// becomes 5 and entries 0, 2, 3 and 4 are shown.
			int num = 4;
			ThemeListRe listRe;
			Log.i("WeatherLog", "Weather jsArray-----------------------"+ RiseSdk.Instance().getExtraData());
			JSONArray jsArray = RiseSdk.Instance().getExtraArr("themes",
					new JSONArray());
			if (jsArray != null) {
				for(int i=0;i<num;i++){
				try {
					// When `i` passes the end of the array, this throws. The exception is caught
					// below and the loop goes on to `num`.
					JSONObject jsObject = jsArray.getJSONObject(i);
					String url = jsObject.optString("url", null);
					String Prev = jsObject.optString("prev", null);
					// The package name is the url text before the first "&". An entry with no url,
					// or none holding "&", names no package and is left out.
					if (url == null || url.indexOf("&") < 0)
						continue;
					String pkg = url.substring(0, url.indexOf("&"));
					if (Util.hasPackage(context, pkg)) {
						num++;
					} else {
						listRe = new ThemeListRe(url, Prev);
						Log.i("WeatherLog", "WeatherDialog url -------------"+ url);
						Log.i("WeatherLog ", "WeatherDialog prev -------------"+ Prev);
						jsonlist.add(listRe);
						// This stops once the last entry in the array has been read.
						if (i + 1 == jsArray.length()) {
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				// `jsonlist` is always a new list, so the first branch below is the one taken.
				weatherDialogThemeList = jsonlist;
				if (weatherDialogThemeList != null) {
					gvAdapter = new Weather_GridViewAdapter(
							context,
							weatherDialogThemeList);
					mGridView.setAdapter(gvAdapter);
				} else {
					gvAdapter = new Weather_GridViewAdapter(
							context);
					mGridView.setAdapter(gvAdapter);
				}
				
			} else {

				Log.i("WeatherLog", "Weather jsArray is null---------------------");
			}
		}
	};
	
	/**
	 * Opens the clicked theme. If the password setting is on, the package goes to `ScreenService`
	 * under "URL". Otherwise the dialog is closed first, and then either the theme screen or the
	 * store page is opened.
	 */
	class ClickItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RiseSdk.Instance().trackEvent(TrackEvent.UNIT,TrackEvent.WEATHER_INTERFACE,TrackEvent.THEME_CLICK_TIMERS,0l);
				String url = weatherDialogThemeList.get(position).getNewURL();
				// The package is the text before the first "&". This follows the same rule
				// `themeList` uses to admit entries.
				String pkg = url.substring(0, url.indexOf("&"));
				if (StorageUtil.getDB("setting_passwordcheck", false)) {
					context.startService(
							new Intent(context, ScreenService.class)
									.setAction(ScreenService.ACTION_OPENPASSWORDDIALOG_WEATHER)
									.putExtra("URL", pkg));
				}
				   else{
						context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG));
		            //判断主题是否存在，否则转向主题商城对应详情页面。
			        	if(Util.hasPackage(context, pkg)){
			        		context.startActivity(new Intent(context,NewMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("themeExist", true));
			        	}else{
			        		// Only the text before the first "|" is used as the store package, so
			        		// "a.b|c" opens "a.b".
			        		String newPkg=pkg.split("\\|")[0];
			        		Util.openPlayStore(context, newPkg);
			        	}
				   }
		}
	}
	
	/**
	 * Runs `action` later through a static handler, which is created on the first call and bound
	 * to that caller's looper. If creating or posting throws, it prepares a looper for the current
	 * thread and posts `action` with a quit after it. `Looper.loop()` then blocks until `action`
	 * has run.
	 */
	public static void post(final Runnable action){
		try {
			if(listHandler==null){
				listHandler = new Handler();
			}
			if(listHandler!=null){
				listHandler.post(new Runnable() {
					@Override
					public void run() {
						if(action!=null){
							action.run();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(Looper.myLooper()==null){
					Looper.prepare();
				}
				if(listHandler==null){
					listHandler = new Handler();
				}
				listHandler.post(new Runnable() {
					@Override
					public void run() {
						if(action!=null){
							action.run();
						}
						if(Looper.myLooper()!=null){
							Looper.myLooper().quit();
						}
					}
				});
				Looper.loop();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		
	}
	
	


}
