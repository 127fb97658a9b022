package com.example.servicejar;

import android.os.Handler;
import android.os.Message;

/**
 * The same fling, snap and re-anchor steps as CoreHandler, applied to shortcutLayout with
 * shortcutStep as the per-step velocity.
 */
final class AuxMoveHandler extends Handler {
	private CoreService service;

	AuxMoveHandler(CoreService svc) {
		this.service = svc;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			int destorx = msg.arg1;
			destorx = this.service.shortcutStep[0] + destorx;
			int desternY = msg.arg2;
			int imsgarg2 = this.service.shortcutView.getHeight();
			// y轴边界做假反弹
			if (desternY <= 0
					|| desternY >= this.service.screenHeight - imsgarg2) {
				this.service.shortcutStep[1] = -this.service.shortcutStep[1];
				if (desternY > this.service.screenHeight - imsgarg2) {
					desternY = this.service.screenHeight - imsgarg2;
				}
			}
			desternY = this.service.shortcutStep[1] + desternY;
			int imsgarg1 = this.service.shortcutView.getWidth();
			int cnt2 = this.service.screenWidth - imsgarg1;
			// Keeps stepping every 30 ms while x stays between 0 and screenWidth minus the width.
			// Past either side, message 5 snaps x to 0 or screenWidth.
			if (destorx > 0 && destorx < cnt2) {
				Message imsg5 = this.service.updateHandler.obtainMessage();
				imsg5.what = 3;
				imsg5.arg1 = destorx;
				imsg5.arg2 = desternY;
				this.service.updateHandler.sendMessageDelayed(imsg5, 30L);
			} else {
				// 松手状态，吸边处理
				Message imsg5 = this.service.updateHandler.obtainMessage();
				imsg5.what = 5;
				if (destorx <= 0) {
					imsg5.arg1 = 0;
				} else {
					imsg5.arg1 = this.service.screenWidth;
				}
				imsg5.arg2 = desternY;
				this.service.updateHandler.sendMessage(imsg5);
			}
			this.service.shortcutParams.x = destorx;
			this.service.shortcutParams.y = desternY;
			this.service.windowManager.updateViewLayout(
					this.service.shortcutLayout, this.service.shortcutParams);
			break;
		case 5:
			int formX = msg.arg1;
			int formY = msg.arg2;
			this.service.shortcutParams.x = formX;
			this.service.shortcutParams.y = formY;
			this.service.windowManager.updateViewLayout(
					this.service.shortcutLayout, this.service.shortcutParams);
			break;
		case 4:
			// A shortcut docked at x 0 stays left; anything else moves to the right edge.
			if (this.service.shortcutParams.x != 0) {
				this.service.shortcutParams.x = this.service.screenWidth;
				this.service.windowManager.updateViewLayout(
						this.service.shortcutLayout,
						this.service.shortcutParams);
			}
			break;
		default:
			break;
		}
	}
}
