/*
 * Listens for the end of a show or hide transition on holder P. It clears the holder's j reference
 * and reports ShowTransitionFinished or HideTransitionFinished with the stored callback name.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class O implements Animation.AnimationListener {

	public final P a;
	public final boolean b;
	public final String c;

	public O(P holder, boolean show, String callbackName) {
		this.a = holder;
		this.b = show;
		this.c = callbackName;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.a.j = null;

		if (this.b) {
			this.a.c_3.a(this.a.p.getName(), j2.ShowTransitionFinished, this.c);
		} else {
			// 4 is View.INVISIBLE, so the hidden view keeps its place in the layout but is no
			// longer drawn once the hide animation ends.
			this.a.e_3.setVisibility(4);
			this.a.c_3.a(this.a.p.getName(), j2.HideTransitionFinished, this.c);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
