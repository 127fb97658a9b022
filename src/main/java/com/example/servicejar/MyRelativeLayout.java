/*
 * RelativeLayout that consumes Back key releases and reports each to a Handler as an empty message
 * with a caller-chosen what value. Releases within one second of the previous one are ignored.
 * setHandler must be called before a Back key reaches this view.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private  Handler handler;
	private  int backKeyWhat;
	private  long lastBackKeyTime =0;
	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			final long currentTimestamp = System.currentTimeMillis();
			// lastBackKeyTime starts at 0, so the first release always sends. For releases at 5000
			// and 5600 ms, the second is ignored, and because the timestamp still updates, steady
			// rapid presses keep being ignored.
			if (currentTimestamp - lastBackKeyTime > 1000) {
				handler.sendEmptyMessage(backKeyWhat);
			}
			lastBackKeyTime = currentTimestamp;
			// Only the release is consumed here; the Back press-down and all other keys go to the
			// default dispatch.
			return true;
		}else
			return super.dispatchKeyEvent(event);
	}

	public void setHandler(Handler handler, int backKeyWhat) {
		this.handler = handler;
		this.backKeyWhat = backKeyWhat;
	}
}
