/*
 * When the animation it listens to ends, hides CoreService's screenLayout and makes it unfocusable
 * in both touch and normal mode. The start and repeat callbacks do nothing.
 */
package com.example.servicejar;

import android.view.View;
import android.view.animation.Animation;

final class FloatViewAnimationListener implements Animation.AnimationListener {
	private CoreService service;

	FloatViewAnimationListener(CoreService core) {
		this.service = core;
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		this.service.screenLayout.setVisibility(View.GONE);
		this.service.screenLayout.setFocusableInTouchMode(false);
		this.service.screenLayout.setFocusable(false);
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {
	}

	@Override
	public final void onAnimationStart(Animation anim) {
	}
}
