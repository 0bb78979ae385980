/*
 * Drives a numeric PIN pad inside a view supplied by the caller. Digit keys append to a text
 * field, and each change to that field is compared against the password read through StorageUtil.
 * A match starts ScreenService with an action picked by the chooseNum given at construction. Six
 * characters without a match make the device vibrate and clear the field. The back key also starts
 * ScreenService, and the cancel key clears input. The constructor wires everything, so findView
 * must run before listen, and the password must be loaded before the text watcher is attached.
 */
package com.first.screen.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;

public class ShowPassWord implements TextWatcher{
	/**
	 * Codes for chooseNum, each selecting which ScreenService action onTextChanged sends once the
	 * password matches; a value outside 0 to 8 matches no case, so a correct password then starts
	 * nothing.
	 */
	public static final int CLOSE_SCREEN=0;
	public static final int OPEN_CAMERA=1;
	public static final int OPEN_CLOCK=2;
	public static final int OPEN_CACULATOR=3;
	public static final int OPEN_GPS=4;
	public static final int OPEN_CALLING=5;
	public static final int QUICKCLOSE = 6;
	public static final int OPEN_URL=7;
	public static final int OPEN_APPLOCK=8;
	private  View mKey0 = null;
	private  View mKey1 = null;
	private  View mKey2 = null;
	private  View mKey3 = null;
	private  View mKey4 = null;
	private  View mKey5 = null;
	private  View mKey6 = null;
	private  View mKey7 = null;
	private  View mKey8 = null;
	private  View mKey9 = null;
	
	private TextView mPasswordInputShow = null;
	private LinearLayout mBackLayout =null;
	private LinearLayout mCancelLayout =null;
	
	private View rootView=null;
	/**
	 * Compared with the whole field text on every change; it is loaded once in the constructor, so
	 * a password saved later is not seen by this instance.
	 */
	private String mCorrectPassword = null;
	private int number;
	private Context context;
	
	/**
	 * Passed on as the URL2 extra only for OPEN_URL.
	 */
	private String url;
	
	/**
	 * StorageUtil.initDB runs before getDB, and the view lookups come before listen, which calls
	 * setOnClickListener on each found view and would throw if a tag were missing from the layout.
	 */
	public ShowPassWord(Context context,View vue,int chooseNum,String URL){
		this.context=context;
		this.url=URL;
		StorageUtil.initDB(context);
		rootView=vue;
		findView();
		listen();
		this.number=chooseNum;
		mCorrectPassword=StorageUtil.getDB("password", "3");
		mPasswordInputShow.addTextChangedListener(this);
		}
		
	public void init(LayoutInflater inflater){

		}
	public View getview(){
		return rootView;
	}
	
	/**
	 * Views are found by tag rather than id, so the layout must carry these exact tag strings; the
	 * same strings are the case labels in onclicklistener.
	 */
	public void findView(){
		mKey0 = rootView.findViewWithTag("key0");
		mKey1 = rootView.findViewWithTag("key1");
		mKey2 = rootView.findViewWithTag("key2");
		mKey3 = rootView.findViewWithTag("key3");
		mKey4 = rootView.findViewWithTag("key4");
		mKey5 = rootView.findViewWithTag("key5");
		mKey6 = rootView.findViewWithTag("key6");
		mKey7 = rootView.findViewWithTag("key7");
		mKey8 = rootView.findViewWithTag("key8");
		mKey9 = rootView.findViewWithTag("key9");
		mPasswordInputShow = (TextView)rootView.findViewWithTag("password_input_show");
		mBackLayout = (LinearLayout)rootView.findViewWithTag("go_back_layout");
		mCancelLayout= (LinearLayout)rootView.findViewWithTag("go_cancel_layout");
	}
	public void listen(){
		mKey0.setOnClickListener( onclicklistener );
		mKey1.setOnClickListener( onclicklistener );
		mKey2.setOnClickListener( onclicklistener );
		mKey3.setOnClickListener( onclicklistener );
		mKey4.setOnClickListener( onclicklistener );
		mKey5.setOnClickListener( onclicklistener );
		mKey6.setOnClickListener( onclicklistener );
		mKey7.setOnClickListener( onclicklistener );
		mKey8.setOnClickListener( onclicklistener );
		mKey9.setOnClickListener( onclicklistener );
		mBackLayout.setOnClickListener(onclicklistener);
		mCancelLayout.setOnClickListener(onclicklistener);
	}


	/**
	 * Dispatches on the clicked view's tag, so one listener serves all twelve views. Each digit
	 * rebuilds the text with setText, which fires onTextChanged once per key press; pressing 4
	 * then 2 on an empty field yields "4" then "42", each checked against the password.
	 */
	View.OnClickListener onclicklistener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			 switch (v.getTag().toString()) {
			case "go_back_layout":
				// Asks ScreenService to go back to the lock screen; the digits already entered are
				// left in place.
				context.startService(new Intent(context, ScreenService.class).
			    		setAction(ScreenService.ACTION_BACKTOSCREEN));
				break;
			case "go_cancel_layout":
				if(mPasswordInputShow.length()>0)
				{
					mPasswordInputShow.setText("");
				}
				break;
			case "key0":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "0");
				break;
			case "key1":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "1");
				break;
			case "key2":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "2");
				break;
			case "key3":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "3");
				break;
			case "key4":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "4");
				break;
			case "key5":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "5");
				break;
			case "key6":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "6");
				break;
			case "key7":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "7");
				break;
			case "key8":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "8");
				break;
			case "key9":
				mPasswordInputShow.setText(mPasswordInputShow.getText() + "9");
				break;
			// Clicks on views with any other tag are ignored.
			default:

			}
		}
	};

	/**
	 * Clearing also fires onTextChanged with an empty string.
	 */
	public void slideDelete() {
		mPasswordInputShow.setText("");
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}


	/**
	 * The match is tried on every change, so a password shorter than six digits unlocks as soon as
	 * it is typed in full. Otherwise the field grows until its sixth character, and if that text
	 * is still wrong the device vibrates for 500 ms and the field is cleared; typing 1,2,3,4,5,6
	 * against another password resets at the sixth press.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if (mCorrectPassword
				.equals(s.toString())) {
			switch (number) {
			case CLOSE_SCREEN:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG));
				break;
			case OPEN_APPLOCK:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYAPPLOCK));
				break;
			case OPEN_CAMERA:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYCAMERA));
				break;
			case OPEN_CLOCK:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYCLOCK));
				break;
			case OPEN_CACULATOR:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYCACULATOR));
				break;
			case OPEN_GPS:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYGPS));
				break;
			case OPEN_CALLING:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYCALLING));
				break;
			case QUICKCLOSE:
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_QUICKCLOSE));
			break;
			case OPEN_URL:
				// Only this action carries extra data: the url given at construction, under the
				// key URL2.
				context.startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG_BYURL).putExtra("URL2", url));
				break;
			default:
				break;
			}
		 
		
		} else if (s.toString().length() == 6){
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);  //震动提示
			vibrator.vibrate(500);
			// Resetting here re-enters this method with the empty text before the next key press.
			mPasswordInputShow.setText("");
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}
	
	
	
}
