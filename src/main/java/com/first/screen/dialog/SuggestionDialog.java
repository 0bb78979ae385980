/*
 * Shows a feedback form in a centred dialog sized to the screen, and sends what the user types as
 * analytics events through RiseSdk. The outer dialog owns the window and inflates the form layout
 * once in its constructor. Each show creates an inner helper that finds the email and content
 * fields, sizes them and hooks up the submit button. The helper checks that both fields are filled
 * before sending, and both the submit path and dismiss clear the fields.
 */
package com.first.screen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

public class SuggestionDialog extends AlertDialog{
	private Context context ;
	private EditText mEdit;
	private LayoutInflater inflater;
	private RelativeLayout suggestion;
	private SuggestionRelativelayout suggesstionLayout;
	private Window window;
	/**
	 * Screen size in pixels, filled in by show and zero until then.
	 */
	public int HEIGHT;
	public int WIDTH;
	private WindowManager.LayoutParams params;
	
	public SuggestionDialog(Context context) {
		super(context);
		this.context=context;
		window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.window_dialog_anim);
		inflater=LayoutInflater.from(context);
		// Inflated once and reused across shows, so text typed into it stays unless cleared.
		suggestion=(RelativeLayout)inflater.inflate(R.layout.ls_suggestion_dialog, null);
		setCanceledOnTouchOutside(false);
	
	}
	
	@Override
	public void show() {
		// An EditText is set as the AlertDialog view before super.show(), which lets the dialog
		// window accept soft-keyboard input; setContentView afterwards replaces it with the
		// inflated layout, so this EditText is not displayed.
		mEdit=new EditText(context);
		this.setView(mEdit);
		// A new helper is built on every show, rebinding the submit listener on the same reused
		// layout.
		suggesstionLayout=new SuggestionRelativelayout(context, suggestion);
		
		super.show();
		setContentView(suggestion);
		
		// On a 1080 by 1920 screen the dialog becomes 810 by 960 pixels.
		DisplayMetrics dm=new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		params = window.getAttributes();
		params.width=WIDTH*3/4;
		params.height=HEIGHT/2;
		window.setAttributes(params);
	}
	
	@Override
	public void dismiss() {
		// Fields are emptied on every close so the next show starts blank; before the first show
		// there are none.
		if(suggesstionLayout!=null)
			suggesstionLayout.cleanText();
		super.dismiss();
	}
	
	/**
	 * Never added to the window itself; it only holds references into the inflated layout and
	 * handles its submit button.
	 */
	class SuggestionRelativelayout extends RelativeLayout {
		
		private EditText mContent;
		private EditText mEmailAddress;
		private TextView submit;
		private String content;
		private String emailAddress;
		private boolean textUseful=true;
		private RelativeLayout layout;
		DisplayMetrics dm;
		
		public SuggestionRelativelayout(Context context,RelativeLayout layout) {
			super(context);
			this.layout=layout;
			dm=new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(dm);
			init();
		}

		private void init(){
			mEmailAddress=(EditText)layout.findViewById(R.id.email_address);
			mContent=(EditText)layout.findViewById(R.id.suggestion_content);
			// Both fields are 70 percent of the screen width, e.g. 756 pixels on a 1080-wide
			// screen.
			mContent.setWidth(dm.widthPixels*7/10);
			mEmailAddress.setWidth(dm.widthPixels*7/10);
			submit=(TextView)layout.findViewById(R.id.suggestion_submit);
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getText sets textUseful, so it must run before the check.
					getText();
					if(textUseful==true){
						RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE, TrackEvent.SUGGESTION_INTERFACE, TrackEvent.SEND_SUGGESTION, 0L);
						// The email and content go out concatenated, with no separator, as the
						// label of a single event.
						RiseSdk.Instance().trackEvent(TrackEvent.SUGGESTION_INTERFACE, TrackEvent.SUGGESTION_CONTENT,  emailAddress+content, 0L);
						cleanText();
						Toast.makeText(context, R.string.send_success, Toast.LENGTH_SHORT).show();
					}else{
						// Invalid input is wiped too, after getText has already shown the reason.
						cleanText();
					}
				}
			});
		}
		
		/**
		 * The four branches cover every empty and non-empty pairing, so textUseful is always
		 * reassigned, and it is true only when both fields are non-empty; a filled email with
		 * empty content, for example, shows the content warning and sets it false.
		 */
		private void getText(){
			emailAddress=mEmailAddress.getText().toString();
			content=mContent.getText().toString();
			if(emailAddress.equals("")&&!content.equals("")){
				Toast.makeText(context, R.string.address_not_null, Toast.LENGTH_SHORT).show();
				textUseful=false;
			}else if(content.equals("")&&!emailAddress.equals("")){
				Toast.makeText(context, R.string.content_nou_null, Toast.LENGTH_SHORT).show();
				textUseful=false;
			}else if(!emailAddress.equals("")&&!content.equals("")){
				textUseful=true;
			}else if(emailAddress.equals("")&&content.equals("")){
				Toast.makeText(context, R.string.input_content, Toast.LENGTH_SHORT).show();
				textUseful=false;
			}
			
		}
		
		public void cleanText(){
			mEmailAddress.setText("");
			mContent.setText("");
		}
	}
}
