/*
 * Calls the service's hideView when the nineoldandroids animation it is attached to reaches its
 * end. The other three callbacks are left empty.
 */
package com.example.servicejar;

import com.nineoldandroids.animation.Animator;

final class HideViewAnimatorListener implements Animator.AnimatorListener {
	private CoreService service;

	HideViewAnimatorListener(CoreService core) {
		this.service = core;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		this.service.hideView();
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}
}
