/*
 * Moves the shortcut overlay window through messages on the service's updateHandler. Message 3
 * advances one fling step and reschedules itself every 30 ms while the shortcut stays strictly
 * inside the horizontal range. Message 5 places it at a given position. Message 4 moves a shortcut
 * that is not at x 0 to the current screen width.
 */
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
			int destX = msg.arg1;
			destX = this.service.shortcutStep[0] + destX;
			int destY = msg.arg2;
			int shortcutHeight = this.service.shortcutView.getHeight();
			// y轴边界做假反弹
			if (destY <= 0
					|| destY >= this.service.screenHeight - shortcutHeight) {
				// Reversing the vertical step sends the next frame back into the screen. destY is
				// clamped to the bottom limit before the step is added: with screenHeight 800 and
				// a view height of 100, destY 750 becomes 700.
				this.service.shortcutStep[1] = -this.service.shortcutStep[1];
				if (destY > this.service.screenHeight - shortcutHeight) {
					destY = this.service.screenHeight - shortcutHeight;
				}
			}
			destY = this.service.shortcutStep[1] + destY;
			int maxX = this.service.screenWidth - this.service.shortcutView.getWidth();
			if (destX > 0 && destX < maxX) {
				Message imsg5 = this.service.updateHandler.obtainMessage();
				imsg5.what = 3;
				imsg5.arg1 = destX;
				imsg5.arg2 = destY;
				this.service.updateHandler.sendMessageDelayed(imsg5, 30L);
			} else {
				// 松手状态，吸边处理
				Message imsg5 = this.service.updateHandler.obtainMessage();
				imsg5.what = 5;
				if (destX <= 0) {
					imsg5.arg1 = 0;
				} else {
					// The right-edge snap stores screenWidth itself, not maxX.
					imsg5.arg1 = this.service.screenWidth;
				}
				imsg5.arg2 = destY;
				this.service.updateHandler.sendMessage(imsg5);
			}
			this.service.shortcutParams.x = destX;
			this.service.shortcutParams.y = destY;
			this.service.windowManager.updateViewLayout(
					this.service.shortcutLayout, this.service.shortcutParams);
			break;
		case 5:
			this.service.shortcutParams.x = msg.arg1;
			this.service.shortcutParams.y = msg.arg2;
			this.service.windowManager.updateViewLayout(
					this.service.shortcutLayout, this.service.shortcutParams);
			break;
		case 4:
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
