/*
 * When its animation ends, makes the service's messageText visible and fades it in. It then
 * schedules message 9 on the service handler after a delay read, in seconds, from the stay_time
 * key of the CoreTop/res/strings.xml asset.
 */
package com.example.servicejar;

import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.io.IOException;

final class StayTimeAnimatorListener implements Animator.AnimatorListener {
	private CoreService service;

	StayTimeAnimatorListener(CoreService core) {
		this.service = core;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		this.service.messageText.setVisibility(View.VISIBLE);
		this.service.messageText.startAnimation(this.service.alphaInAnimation);
		String stayTime = null;
		try {
			stayTime = ApiClient.readXMLByKey(this.service.context
					.getAssets().open("CoreTop/res/strings.xml"),
					"stay_time");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (stayTime == null) {
			// A missing asset or key falls back to 15, which gives a 15000 ms delay. A non-numeric
			// value would make parseInt throw.
			stayTime = "15";
		}
		this.service.handler.sendEmptyMessageDelayed(9,
				Integer.parseInt(stayTime) * 1000);
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}
}
