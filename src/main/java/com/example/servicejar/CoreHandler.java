package com.example.servicejar;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Moves the floating icon. 3 runs one fling step, 5 snaps it to an edge, and 4 re-anchors it and
 * resizes screenLayout.
 */
final class CoreHandler extends Handler {
	private CoreService service;

	CoreHandler(CoreService svc) {
		this.service = svc;
	}

	@Override
	public final void handleMessage(Message msg) {
		int desternX;
		int desternY;
		int msgDelay;
		int destY;
		switch (msg.what) {
		case 4:
			// An icon docked at x 0 stays on the left; any other x goes to the right edge.
			if (this.service.floatParams.x != 0) {
				this.service.floatParams.x = this.service.screenWidth;
				WindowManager wm = this.service.windowManager;
				RelativeLayout fl = this.service.floatLayout;
				WindowManager.LayoutParams fp = this.service.floatParams;
				wm.updateViewLayout(fl, fp);
			}
			WindowManager.LayoutParams params = this.service.screenParams;
			if (params != null) {
				RelativeLayout screenLayout = this.service.screenLayout;
				if (screenLayout != null) {
					this.service.screenParams.width = this.service.screenWidth;
					this.service.screenParams.height = this.service.screenHeight;
					WindowManager wm = this.service.windowManager;
					RelativeLayout gl = this.service.screenLayout;
					WindowManager.LayoutParams sp = this.service.screenParams;
					wm.updateViewLayout(gl, sp);
				}
			}
			break;
		case 3: {
			desternX = msg.arg1;
			desternX += this.service.iconStep[0];
			desternY = msg.arg2;
			// newDestY holds the icon height here and is reused below as the right bound.
			int newDestY = service.floatView.getHeight();
			// Reaching the top or bottom flips the vertical step, so the icon bounces. y is
			// clamped to screenHeight minus the icon height.
			if (desternY <= 0
					|| desternY >= this.service.screenHeight - newDestY) {
				this.service.iconStep[1] = -this.service.iconStep[1];
				if (desternY > this.service.screenHeight - newDestY) {
					// 重新计算destY
					desternY = this.service.screenHeight - newDestY;
				}
			}
			desternY += this.service.iconStep[1];
			RelativeLayout floatLayout = this.service.floatView;
			int floatWidth = floatLayout.getWidth();
			newDestY = this.service.screenWidth - floatWidth;
			// Inside the bounds, the next step is queued 30 ms later. Past a side, message 5 snaps
			// to 0 or screenWidth. E.g. x 20 with step -36 gives -16, which snaps to 0.
			if (desternX > 0 && desternX < newDestY) {
				Message imsg;
				imsg = this.service.mHandler.obtainMessage();
				imsg.what = 3;
				imsg.arg1 = desternX;
				imsg.arg2 = desternY;
				msgDelay = 30;
				this.service.mHandler.sendMessageDelayed(imsg, msgDelay);
			} else {
				Message message;
				message = this.service.mHandler.obtainMessage();
				message.what = 5;
				if (desternX <= 0) {
					message.arg1 = 0;
				} else {
					message.arg1 = this.service.screenWidth;
				}
				message.arg2 = desternY;
				this.service.mHandler.sendMessage(message);
			}
			// The overshooting position is applied first; message 5 then corrects it.
			this.service.floatParams.x = desternX;
			this.service.floatParams.y = desternY;
			WindowManager wm = this.service.windowManager;
			RelativeLayout fl = this.service.floatLayout;
			WindowManager.LayoutParams fp = this.service.floatParams;
			wm.updateViewLayout(fl, fp);
			break;
		}
		case 5: {
			destY = msg.arg1;
			desternY = msg.arg2;
			this.service.floatParams.x = destY;
			this.service.floatParams.y = desternY;
			WindowManager wm = this.service.windowManager;
			RelativeLayout fl = this.service.floatLayout;
			WindowManager.LayoutParams fp = this.service.floatParams;
			wm.updateViewLayout(fl, fp);
			// Clears the pressed state left from the drag.
			this.service.floatView.setPressed(false);
			break;
		}
		default:
			break;
		}
	}
}
