/*
 * Handles touches on the floating icon. DOWN cancels pending messages 1 and 3 and records where
 * the icon and the finger started. MOVE drags the icon once the finger is past touchSlop. UP
 * either puts the icon back for a tap, or turns the finger velocity into iconStep and starts a
 * fling with message 3 on mHandler. MOVE and UP do nothing while GlobalConfig.isFloatingMenuShow
 * is set.
 */
package com.example.servicejar;

import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

final class CoreTouchListener implements View.OnTouchListener {
	private float[] downPosition;
	private CoreService service;
	private int[] savedPosition;
	private VelocityTracker velocityTracker;

	CoreTouchListener(CoreService core) {
		this.downPosition = new float[] { 0.0F, 0.0F };
		this.savedPosition = new int[2];
		this.service = core;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tracker is created lazily and released after each fling, so the next gesture after a
		// fling starts with a fresh one.
		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();
		this.velocityTracker.addMovement(event);
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			this.service.hasLaunched = false;
			this.service.mHandler.removeMessages(1);
			this.service.mHandler.removeMessages(3);
			this.savedPosition[0] = this.service.floatParams.x;
			this.savedPosition[1] = this.service.floatParams.y;
			this.downPosition[0] = event.getRawX();
			this.downPosition[1] = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (!GlobalConfig.isFloatingMenuShow) {
				float f1 = event.getRawX() - this.downPosition[0];
				float f2 = event.getRawY() - this.downPosition[1];
				float dx = Math.abs(f1);
				float dy = Math.abs(f2);
				float touchSlop = this.service.touchSlop;
				// Movement under touchSlop on both axes is a tap. The icon returns to its
				// down position, and returning false lets the click listener fire.
				boolean isTap = dx < touchSlop;
				if (isTap) {
					isTap = dy < touchSlop;
				}
				if (isTap) {
					this.service.hasLaunched = false;
					this.service.floatParams.x = savedPosition[0];
					this.service.floatParams.y = savedPosition[1];
					WindowManager wm = this.service.windowManager;
					RelativeLayout fl = this.service.floatLayout;
					WindowManager.LayoutParams fp = this.service.floatParams;
					wm.updateViewLayout(fl, fp);
				} else {
					this.service.hasLaunched = true;
					// With units of 30 ms, the velocity comes out as pixels per 30 ms, which
					// matches the 30 ms delay between fling frames in CoreHandler.
					this.velocityTracker.computeCurrentVelocity(30,
							ViewConfiguration.getMaximumFlingVelocity());
					float vx = this.velocityTracker.getXVelocity();
					this.service.iconStep[0] = ((int) Math.abs(vx));
					float vy = this.velocityTracker.getYVelocity();
					this.service.iconStep[1] = ((int) Math.abs(vy));
					this.velocityTracker.clear();
					this.velocityTracker.recycle();
					this.velocityTracker = null;
					if (event.getRawX() < this.downPosition[0]) {
						// Each axis speed is raised to at least screenWidth / 30 and then given
						// the sign of the gesture direction. A width of 720 gives a minimum step
						// of 24 px, so a slow leftward release still moves 24 px left per frame.
						if (this.service.iconStep[0] < this.service.screenWidth / 30) {
							this.service.iconStep[0] = (this.service.screenWidth / 30);
						}
						this.service.iconStep[0] = (-this.service.iconStep[0]);
					} else {
						if (this.service.iconStep[0] < this.service.screenWidth / 30) {
							this.service.iconStep[0] = (this.service.screenWidth / 30);
						}
					}
					if (event.getRawY() < this.downPosition[1]) {
						// The vertical minimum also uses screenWidth / 30, not the screen height.
						if (this.service.iconStep[1] < this.service.screenWidth / 30) {
							this.service.iconStep[1] = (this.service.screenWidth / 30);
						}
						this.service.iconStep[1] = (-this.service.iconStep[1]);
					} else {
						if (this.service.iconStep[1] < this.service.screenWidth / 30) {
							this.service.iconStep[1] = (this.service.screenWidth / 30);
						}
					}
					Message msg = this.service.mHandler.obtainMessage();
					msg.what = 3;
					msg.arg1 = this.service.floatParams.x;
					msg.arg2 = this.service.floatParams.y;
					this.service.mHandler.sendMessage(msg);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!GlobalConfig.isFloatingMenuShow) {
				this.service.hasLaunched = true;
				float dx = event.getRawX() - this.downPosition[0];
				float dy = event.getRawY() - this.downPosition[1];
				boolean isDrag = Math.abs(dx) > this.service.touchSlop;
				if (!isDrag) {
					isDrag = Math.abs(dy) > this.service.touchSlop;
				}
				if (isDrag) {
					// The position is the raw finger coordinate minus the view's width and height.
					// Moves within touchSlop leave it unchanged, yet the layout is still refreshed
					// below.
					this.service.floatParams.x = ((int) event.getRawX() - this.service.floatView
							.getWidth());
					this.service.floatParams.y = ((int) event.getRawY() - this.service.floatView
							.getHeight());
				}
				WindowManager wm = this.service.windowManager;
				RelativeLayout fl = this.service.floatLayout;
				WindowManager.LayoutParams fp = this.service.floatParams;
				wm.updateViewLayout(fl, fp);
			}
			break;
		}
		// MOVE sets the flag true even within touchSlop, but a tap on UP resets it to false.
		// Returning false then lets click handling continue, and true consumes the event.
		return this.service.hasLaunched;
	}
}
