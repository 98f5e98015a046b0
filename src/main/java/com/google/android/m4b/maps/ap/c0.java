/*
 * Keeps a drawable marker (bk.e_2) in step with a marker model z1 and an owner a0. a() builds the
 * drawable from every model property and registers it with the owner. a(int) then copies one
 * changed property per code. Field a is null until a() runs, so a() must come before the other
 * calls. Most changes end with c.i() so the owner refreshes.
 */
package com.google.android.m4b.maps.ap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.maps.view.a2;
import com.google.android.maps.view.z1;

public final class c0 implements a2 {
	protected com.google.android.m4b.maps.bk.e_2 a;
	private final z1 b;
	private final a0 c;

	public c0(z1 host, a0 owner) {
		b = host;
		c = owner;
	}

	/**
	 * Converts the model's anchor fractions into pixels of the current bitmap, rounding each one;
	 * for example, an anchor of 0.5 on a 48-pixel-wide bitmap gives 24.
	 */
	private final void i() {
		float anchorX = b.m6();
		float anchorY = b.e();
		com.google.android.m4b.maps.bk.e_2 marker = this.a;
		marker.c(
				Math.round(anchorX * marker.H().getWidth()),
				Math.round(anchorY * this.a.H().getHeight()));
		c.i();
	}

	/**
	 * Converts the offset fractions into pixels in the same way and passes them to r.
	 */
	private final void j() {
		float offsetX = b.u7();
		float offsetY = b.x7();
		com.google.android.m4b.maps.bk.e_2 marker = this.a;
		marker.r(
				Math.round(offsetX * marker.H().getWidth()),
				Math.round(offsetY * this.a.H().getHeight()));
		c.i();
	}

	@Override
	public final void a() {
		Bitmap bitmap = b.P5();
		String id = b.getId();
		com.google.android.m4b.maps.model.h_2 position = b.I5();
		float zIndex = b.t9();
		float anchorX = b.m6();
		float anchorY = b.e();
		float offsetX = b.u7();
		float offsetY = b.x7();
		boolean draggable = b.x8();
		boolean visible = b.m();
		boolean flat = b.z8();
		float rotation = b.e9();
		float alpha = b.h9();
		// Wraps the position in a g_2 with 0 as its second argument and turns the anchor into
		// pixels of the new bitmap. The model's flat flag is inverted when passed to u.
		com.google.android.m4b.maps.bk.e_2 marker = new com.google.android.m4b.maps.bk.e_2(
				new com.google.android.m4b.maps.bp.g_2(position, 0), zIndex, bitmap,
				Math.round(anchorX * bitmap.getWidth()),
				Math.round(anchorY * bitmap.getHeight()), null, null);
		marker.B(id);
		marker.j(draggable);
		marker.C(visible);
		marker.u(!flat);
		marker.b(rotation);
		marker.r(Math.round(offsetX * bitmap.getWidth()),
			Math.round(offsetY * bitmap.getHeight()));
		marker.q(alpha);
		marker.g(b);
		a = marker;
		c.j(this);
		c.i();
	}

	@Override
	public final void b() {
		c.k(a);
		c.i();
	}

	@Override
	public final void c() {
		c.o(this);
		c.i();
	}

	@Override
	public final void d() {
		c.r(this);
		c.i();
	}

	/**
	 * Writes the drawable's current position back to the model as an h_2 built from t() and w().
	 */
	@Override
	public final void e() {
		z1 host = this.b;
		com.google.android.m4b.maps.bp.g_2 point = a.c();
		host.e(
				new com.google.android.m4b.maps.model.h_2(point.t(), point.w()));
	}

	@Override
	public final boolean f() {
		return c.p(a);
	}

	public final z1 g() {
		return b;
	}

	@Override
	public final Rect h() {
		return a.M();
	}

	@Override
	public final void a(int property) {
		// Codes 0 to 11 each select one property; any other code throws IllegalArgumentException.
		switch (property) {
			case 0: {
				com.google.android.m4b.maps.model.h_2 position = b
						.getPosition();
				a.h(new com.google.android.m4b.maps.bp.g_2(position, 0));

				c.n();
				c.i();
				return;
			}
			case 1:
				// A new bitmap needs the anchor and offset recomputed, since both are scaled by
				// the bitmap size.
				a.d(b.P5());
				c.i();
				i();
				j();
				return;
			case 2:
				i();
				return;
			case 3: {
				boolean flat = b.z8();
				a.u(!flat);
				c.i();
				return;
			}
			case 4:
				a.b(b.e9());

				c.i();
				return;
			case 5:
				// A change to draggable alone does not call c.i().
				a.j(b.x8());
				return;
			case 6: {
				boolean visible = b.m();
				// A hidden marker is passed to the owner's r before its visibility flag is
				// cleared.
				if (!visible) {
					c.r(this);
				}

				a.C(visible);
				c.i();
				c.n();
				return;
			}
			case 7: {
				String text = b.j8();
				a.i(text);
				c.i();
				return;
			}
			case 8:
				a.s(b.t8());

				c.i();
				return;
			case 9:
				j();
				return;
			case 10:
				a.q(b.h9());

				c.i();
				return;
			case 11:
				a.z(b.p());

				c.i();
				return;
			default:
				throw new IllegalArgumentException(
						new StringBuilder(42).append("Invalid notifyPropertyUpdated(")
								.append(property).append(")").toString());
		}
	}
}
