/*
 * Listens for the end of a move or resize animation on holder P. When it ends, it clears the
 * holder's j reference, applies the stored x, y, width and height to the holder, and reports
 * AnimateToFinished with the stored callback name.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class N implements Animation.AnimationListener {

	public final P a;
	public final int b;
	public final int c;
	public final int d;
	public final int e;
	public final String f;

	public N(P holder, int x, int y, int width, int height, String callbackName) {
		this.a = holder;
		this.b = x;
		this.c = y;
		this.d = width;
		this.e = height;
		this.f = callbackName;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.a.j = null;
		this.a.a(this.b, this.c, this.d, this.e);
		this.a.c_3.a(this.a.p.getName(), j2.AnimateToFinished, this.f);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
