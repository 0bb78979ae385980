/*
 * An AlertDialog subclass that keeps a SlidingDrawer, looked up by id in init among the views the
 * dialog already shows.
 */
package com.first.screen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SlidingDrawer;

import com.solo.cm.go.screen.lock.R;

public class SlidingDrawerDialog extends AlertDialog{
	private SlidingDrawer mSliding;	

	protected SlidingDrawerDialog(Context context) {
		super(context);
	}
	public void init(){
		mSliding = (SlidingDrawer) findViewById(R.id.slidingdrawer);
	}
}
