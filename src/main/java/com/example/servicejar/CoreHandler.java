/*
 * Drives the floating icon window through the service's mHandler. Message 3 runs one frame of a
 * fling: it adds iconStep to the position and bounces off the top and bottom. It then either
 * schedules the next frame 30 ms later or hands off to message 5, which parks the icon on a side
 * edge and clears its pressed state. Message 4 re-docks the icon and stretches the full-screen
 * layout to the current screen size.
 */
package com.example.servicejar;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RelativeLayout;

final class CoreHandler extends Handler {
	private CoreService service;

	CoreHandler(CoreService svc) {
		this.service = svc;
	}

	@Override
	public final void handleMessage(Message msg) {
		int destX;
		int destY;
		int msgDelay;
		switch (msg.what) {
		case 4:
			// An icon at x 0 is on the left edge and stays put. Any other x is treated as docked
			// on the right and moved to the current screenWidth.
			if (this.service.floatParams.x != 0) {
				this.service.floatParams.x = this.service.screenWidth;
				WindowManager wm = this.service.windowManager;
				RelativeLayout fl = this.service.floatLayout;
				WindowManager.LayoutParams fp = this.service.floatParams;
				wm.updateViewLayout(fl, fp);
			}
			WindowManager.LayoutParams params = this.service.screenParams;
			// The resize is skipped unless both screenParams and screenLayout are set.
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
			destX = msg.arg1;
			destX += this.service.iconStep[0];
			destY = msg.arg2;
			int iconHeight = this.service.floatView.getHeight();
			if (destY <= 0
					|| destY >= this.service.screenHeight - iconHeight) {
				this.service.iconStep[1] = -this.service.iconStep[1];
				if (destY > this.service.screenHeight - iconHeight) {
					// 重新计算destY
					destY = this.service.screenHeight - iconHeight;
				}
			}
			destY += this.service.iconStep[1];
			int maxX = this.service.screenWidth - this.service.floatView.getWidth();
			// The fling continues only while destX lies strictly between 0 and screenWidth minus
			// the icon width. With width 720 and an 80 px icon, destX 700 is past 640, so it ends
			// the fling on the right edge.
			if (destX > 0 && destX < maxX) {
				Message imsg;
				imsg = this.service.mHandler.obtainMessage();
				imsg.what = 3;
				imsg.arg1 = destX;
				imsg.arg2 = destY;
				msgDelay = 30;
				this.service.mHandler.sendMessageDelayed(imsg, msgDelay);
			} else {
				Message message;
				message = this.service.mHandler.obtainMessage();
				message.what = 5;
				if (destX <= 0) {
					message.arg1 = 0;
				} else {
					message.arg1 = this.service.screenWidth;
				}
				message.arg2 = destY;
				this.service.mHandler.sendMessage(message);
			}
			this.service.floatParams.x = destX;
			this.service.floatParams.y = destY;
			WindowManager wm = this.service.windowManager;
			RelativeLayout fl = this.service.floatLayout;
			WindowManager.LayoutParams fp = this.service.floatParams;
			wm.updateViewLayout(fl, fp);
			break;
		}
		case 5: {
			this.service.floatParams.x = msg.arg1;
			this.service.floatParams.y = msg.arg2;
			WindowManager wm = this.service.windowManager;
			RelativeLayout fl = this.service.floatLayout;
			WindowManager.LayoutParams fp = this.service.floatParams;
			wm.updateViewLayout(fl, fp);
			this.service.floatView.setPressed(false);
			break;
		}
		default:
			break;
		}
	}
}
