/*
 * Builds a map view on top of the superclass by composing tile layers. The static factory c0
 * creates the controller, gesture handler, renderer, layer state and the nested a_2 layer factory,
 * preloads tiles, then calls the private constructor, which wires listeners and accessibility and
 * adds the first layers. Optional layers live in S, T, U and V: each is built through a_2, added
 * with h and removed with m. Map-type and style changes go through a(int) and a(String), which
 * both end in a0(). a0() rebuilds the base layer only when the effective style or tile type
 * changed. Setting listener Q or R decides whether the click handler d_2 is installed.
 */
package com.google.android.m4b.maps.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.m4b.maps.ac.z0;
import com.google.android.m4b.maps.bf.d1;
import com.google.android.m4b.maps.bf.g1;
import com.google.android.m4b.maps.bf.i2;
import com.google.android.m4b.maps.bf.l1;
import com.google.android.m4b.maps.bf.m1;
import com.google.android.m4b.maps.bf.o2;
import com.google.android.m4b.maps.bf.x1;
import com.google.android.maps.view.a3;
import com.google.android.maps.view.b2;
import com.google.android.maps.view.e2;
import com.google.android.maps.view.g2;
import com.google.android.maps.view.j2;
import com.google.android.maps.view.m4;
import com.google.android.maps.view.p4;
import com.google.android.maps.view.q1;
import com.google.android.maps.view.r3;
import com.google.android.maps.view.r4;
import com.google.android.maps.view.v0;
import com.google.android.maps.view.y2;
import com.google.android.maps.view.z3;
import com.google.android.m4b.maps.model.LatLngBounds;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class b_2 extends com.google.android.m4b.maps.bf.f_2 implements p {
	com.google.android.m4b.maps.ac.g0 Q;
	com.google.android.m4b.maps.ac.k0 R;
	private com.google.android.m4b.maps.bf.y S;
	private com.google.android.m4b.maps.bf.y T;
	private com.google.android.m4b.maps.bf.y U;
	private com.google.android.m4b.maps.bf.k0 V;
	/**
	 * Holds the current map type code given to a(int). It starts at 1, which a(int) maps to base
	 * tile type m and NORMAL mode. a0() applies the custom style T0 only while this is 1.
	 */
	private int M0 = 1; // Normal
	/**
	 * S0 and U0 cache the tile type and style that a0() last applied, so a0() returns early when
	 * neither would change.
	 */
	private com.google.android.m4b.maps.ax.y S0;
	/**
	 * Holds the style last set through a(String); a0() uses it only while M0 is 1.
	 */
	private String T0;
	private String U0;
	private final y2 O0;
	private final com.google.android.m4b.maps.bn.s P0;
	private final com.google.android.m4b.maps.al.i0 Q0;
	private final com.google.android.m4b.maps.be.k_2 R0;
	private final com.google.android.m4b.maps.be.l_2 P;
	private com.google.android.m4b.maps.ai.n_2 W;
	private final z3 K0;
	private final m1 B;
	private final o C;
	private final x1 G;
	private final n0 E;
	private final a0 F;
	private com.google.android.m4b.maps.bn.l0 L0;
	private final com.google.android.m4b.maps.ap.a_2 D;
	private final k0 M;
	private final j0 J;
	private final f0 L;
	private final a_2 K;
	private com.google.android.m4b.maps.bn.e0 N0;
	private final r3 O;
	private final t0 N;
	private final com.google.android.m4b.maps.bf.h_2 I;
	private final com.google.android.m4b.maps.bn.o0 H;

	private b_2(com.google.android.m4b.maps.bn.s environment, m1 controller, x1 gestureHandler,
			a_2 tileFactory, f0 layerState, ScheduledExecutorService executorService, View view,
			m4 viewSource, String styleId, boolean lockInput, TextView textView, q1 source,
			com.google.android.m4b.maps.ai.n_2 config, z3 settings,
			com.google.android.m4b.maps.al.i0 resourceLoader, r3 recorder, y2 tileProvider,
			com.google.android.m4b.maps.be.l_2 renderer, com.google.android.m4b.maps.be.k_2 glyphCache,
			com.google.android.m4b.maps.bn.e0 mapOptions, r4 rendererCallback, boolean baseFlag) {
		super(environment, textView, viewSource.j(), tileProvider, renderer, mapOptions, baseFlag);
		// Base type m is both the first value cached in S0 and the type of the styled first layer
		// built below.
		com.google.android.m4b.maps.ax.y baseType = S0 = com.google.android.m4b.maps.ax.y.m;
		T0 = null;
		U0 = null;
		O0 = tileProvider;
		P0 = environment;
		Q0 = resourceLoader;
		R0 = glyphCache;
		P = renderer;
		W = config;
		K0 = settings;
		B = controller;
		controller.j(67.5F);
		C = new o(controller, this);
		U(controller);
		I(true);
		J(!lockInput);
		G = gestureHandler;
		gestureHandler.b(new c_2());
		controller.p(gestureHandler);
		E = new n0(this, environment, executorService, renderer);
		F = a0.h(this, C, W);
		L0 = new com.google.android.m4b.maps.bn.l0(this, F);
		// The l0 delegate provides accessibility and also gets first chance at hover events. Both
		// k and b(boolean, boolean) call its b() before delegating to the superclass.
		ViewCompat.setAccessibilityDelegate(this, L0);
		Handler handler = new Handler(Looper.getMainLooper());
		D = new com.google.android.m4b.maps.ap.a_2(this, environment, C, handler, rendererCallback);
		M = new k0(this, environment, recorder);
		J = j0.h(this, source, recorder);
		L = layerState;
		K = tileFactory;
		N0 = mapOptions;
		O = recorder;
		// Unless ai.l_2.b(styleId) holds, a base layer of type m is built; the factory also
		// applies styleId to it through j0.
		if (!com.google.android.m4b.maps.ai.l_2.b(styleId)) {
			T(tileFactory.c(baseType, environment.q(), environment.s(), null));
		}
		Executor executor = com.google.android.m4b.maps.ai.o.b();
		N = new t0(this, view, viewSource.a(), executor, settings);
		I = new d_2(this);
		H = new com.google.android.m4b.maps.bn.o0(new e_2(this));
		// Picks render option u only when an.a_2.a() is false and the environment reports flag
		// i_2.a; otherwise it picks t.
		V((com.google.android.m4b.maps.an.a_2.a() ? false : environment.h(com.google.android.m4b.maps.i_2.a))
				? com.google.android.m4b.maps.bm.c_2.u : com.google.android.m4b.maps.bm.c_2.t);
		h(F.q());
		h(E);
	}

	/**
	 * Installs d_2 as the click handler while at least one of Q and R is set, and clears it with
	 * S(null) once both are null. Each listener setter calls this method after storing its
	 * listener.
	 */
	private final void X() {
		if (Q == null && R == null)
			S(null);
		else
			S(I);
	}

	/**
	 * Gives the current state of the layer-state toggle, and false when L is null; l(boolean)
	 * compares it with the request to skip calls that change nothing.
	 */
	private final boolean Y() {
		f0 state = L;
		return (state != null) && state.p();
	}

	/**
	 * Derives the effective style and tile type. The style is T0 only for map type 1. The tile
	 * type is n when M0 is not 1 and K0.e() holds, and m otherwise; for example, M0=2 with K0.e()
	 * true gives style null and type n. When both match the cached values the method returns.
	 * Otherwise it preloads, replaces the base layer, and calls v(false) then v(true) if T exists,
	 * so T is rebuilt on the new base.
	 */
	private final void a0() {
		String style = null;
		if (M0 == 1 && T0 != null)
			style = T0;
		com.google.android.m4b.maps.ax.y tileType = null;
		if (M0 != 1 && K0.e())
			tileType = com.google.android.m4b.maps.ax.y.n;
		else
			tileType = com.google.android.m4b.maps.ax.y.m;
		if (com.google.android.m4b.maps.m.q.b(U0, style) && S0 == tileType) {
			return;
		}
		// The caches must be updated before v(true) runs, because v reads U0 as the style for the
		// rebuilt T.
		U0 = style;
		S0 = tileType;

		l1.a(tileType, P0.g(), P0.k(), P0.o(), P0.q(), P0.s(), Q0, O0, R0, K0, style);

		T(K.c(tileType, P0.q(), P0.s(), style));
		if (T != null) {
			v(false);
			v(true);
		}

		W();
	}

	/**
	 * Resolves the shared services from e2 once and feeds them both to the preload calls and to
	 * the constructor. Tiles of type t are preloaded when a style id is given, and tiles of the
	 * options' type when mapOptions is non-null.
	 */
	public static p c0(com.google.android.m4b.maps.bn.s environment, e2 services,
			ScheduledExecutorService executorService, View view, m4 viewSource, String styleId,
			boolean lockInput, TextView textView, q1 source, r3 recorder,
			com.google.android.m4b.maps.bn.e0 mapOptions, r4 rendererCallback, boolean baseFlag) {
		Context context = environment.g();
		com.google.android.m4b.maps.al.i0 resourceLoader = services.a().a();
		y2 tileProvider = services.e();
		com.google.android.m4b.maps.ai.n_2 config = com.google.android.m4b.maps.ai.n_2.b;
		com.google.android.m4b.maps.be.l_2 renderer = new com.google.android.m4b.maps.be.l_2(
			context, tileProvider, services.a(), config);
		com.google.android.m4b.maps.be.k_2 glyphCache = com.google.android.m4b.maps.be.k_2.e;
		h_2.a(environment, services, renderer, glyphCache);
		m1 controller = new m1(environment);
		x1 gestureHandler = new x1(resourceLoader);
		Handler handler = new Handler(Looper.getMainLooper());
		f0 layerState = f0.j(com.google.android.m4b.maps.av.o.e(), handler, recorder);
		a_2 tileFactory = new a_2(tileProvider, renderer, styleId, layerState);
		if (!com.google.android.m4b.maps.ai.l_2.b(styleId)) {
			l1.a(com.google.android.m4b.maps.ax.y.t, context,
				environment.k(), environment.o(), environment.q(), environment.s(), resourceLoader,
				tileProvider, glyphCache, services.c(), null);
		}
		// f_2.O derives the tile type from the map options; a(int) uses the same value for
		// options-driven map types.
		if (mapOptions != null) {
			l1.a(com.google.android.m4b.maps.bf.f_2.O(mapOptions), context,
				environment.k(), environment.o(), environment.q(), environment.s(), resourceLoader,
				tileProvider, glyphCache, services.c(), null);
		}
		return new b_2(environment, controller, gestureHandler, tileFactory, layerState, executorService,
			view, viewSource, styleId, lockInput, textView, source, config, services.c(), resourceLoader,
			recorder, tileProvider, renderer, glyphCache, mapOptions, rendererCallback, baseFlag);
	}

	// Lets code outside this class reach the superclass b(true, false).
	static void access$2200(b_2 target, boolean first, boolean second) {
		target.super$b(true, false);
	}

	/**
	 * Applies styleId to a layer by building an ax.e_2 with b(styleId) and passing the result of
	 * a() to q0. Does nothing when l_2.b(styleId) holds. The factory methods c, d and g call it.
	 */
	private static void j0(d1 layer, String styleId) {
		if (!com.google.android.m4b.maps.ai.l_2.b(styleId)) {
			layer.q0(new com.google.android.m4b.maps.ax.e_2()
					.b(styleId).a());
		}
	}

	@Override
	public final void A(LatLngBounds bounds) {
		B.v(bounds);
	}

	@Override
	public final void E0(com.google.android.m4b.maps.ac.k0 listener) {
		R = listener;
		X();
	}

	@Override
	public final void N(float tilt) {
		B.C(tilt);
	}

	/**
	 * Tears down in order: the layer-state overlay is switched off through l(false), then input is
	 * disabled, then the renderer's n() runs, and the superclass teardown comes last.
	 */
	@Override
	public final void a() {
		l(false);
		J(false);
		P.n();
		super.a();
	}

	@Override
	public final void b() {
		J
				.i();
		H.a();
	}

	@Override
	public final o2 c() {
		return K().F();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Both scroll checks return P() and ignore the direction.
		return P();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return P();
	}

	@Override
	public final p4 d() {
		return D;
	}

	@Override
	public boolean dispatchHoverEvent(MotionEvent event) {
		// An event the accessibility delegate consumes never reaches the superclass.
		if (L0.dispatchHoverEvent(event)) {
			return true;
		}
		return super.dispatchHoverEvent(event);
	}

	@Override
	public final b2.a_2 e() {
		return F;
	}

	@Override
	public final void f(q listener) {
		// A null listener clears the callback; a non-null one is wrapped in f_2 before being
		// passed on.
		if (listener == null) {
			R(null);
		} else {
			R(new f_2(listener));
		}
	}

	@Override
	public final void f0(z0 listener) {
		if (listener == null)
			K().H().Y(null);
		else
			K().H()
				.Y(new g_2(listener));
	}

	@Override
	public final g2 g() {
		return M;
	}

	@Override
	public final v0 h() {
		return L;
	}

	@Override
	public final a3 i() {
		return N;
	}

	@Override
	public final void j() {
		l1.g();
	}

	@Override
	public final void k(float x, float y) {
		L0.b();
		super.k(x, y);
	}

	@Override
	public final boolean l(boolean enabled) {
		// Does nothing when L is null or the state already matches the request. The method returns
		// the resulting state rather than the request.
		if (L != null && Y() != enabled) {
			if (enabled) {
				// V is created and added only when L.k() holds; otherwise nothing is added and Y()
				// may still report false.
				if (L.k()) {
					V = K.e(P0.q(),
						P0.s());
					h(V);
				}
			} else {
				// Disabling clears the gesture handler's listener, removes V, calls F0 on it and
				// drops the reference, then resets the layer state with L.m().
				G.a(null);
				m(V);
				V
						.F0();
				V = null;
				L.m();
			}
		}
		return Y();
	}

	@Override
	public final void m() {
		super.m();
		O.k();
	}

	@Override
	public final void n0() {
		B.G();
	}

	@Override
	public final void u(float zoom) {
		B.y(zoom);
	}

	/**
	 * Creates T only when it is absent, so repeated enables never stack layers. T is built from
	 * the current base layer L() with the cached style U0. Returns the requested value, not
	 * whether a layer exists.
	 */
	@Override
	public final boolean v(boolean enabled) {
		if (enabled) {
			if (T == null) {
				T = K.d(L(), P0.q(),
						P0.s(), U0);
				h(T);
			}
		} else if (T != null) {
			m(T);
			T = null;
		}
		return enabled;
	}

	@Override
	public final void x0(com.google.android.m4b.maps.ac.g0 listener) {
		Q = listener;
		X();
	}

	/**
	 * Follows the same pattern as v for layer S, which the factory builds as a g1 of type r with
	 * the style id applied.
	 */
	@Override
	public final boolean c(boolean enabled) {
		if (enabled) {
			if (S == null) {
				S = K.a(P0.q(),
						P0.s());
				h(S);
			}
		} else if (S != null) {
			m(S);
			S = null;
		}
		return enabled;
	}

	@Override
	public final void b(boolean enable, boolean immediate) {
		L0.b();
		super.b(enable, immediate);
	}

	@Override
	public final j2 f() {
		return E;
	}

	@Override
	public final com.google.android.m4b.maps.bn.e0 k() {
		return N0;
	}

	/**
	 * When the options report c(), the options' tile type and AMBIENT mode override mapType.
	 * Otherwise 0 gives no tile type with RASTER_ONLY, 1 gives m with NORMAL, 2 gives p with
	 * RASTER_ONLY, 3 gives q with TERRAIN, 4 gives p with HYBRID, and any other code acts like 1.
	 * For example, 4 adds an overlay U of type p and selects HYBRID mode.
	 */
	@Override
	public final void a(int mapType) {
		com.google.android.m4b.maps.ax.y tileType = null;
		i2 mode;
		com.google.android.m4b.maps.bn.e0 options = N0;
		if (options != null && options.c()) {
			tileType = com.google.android.m4b.maps.bf.f_2.O(N0);
			mode = i2.AMBIENT;
		} else {
			switch (mapType) {
				case 0:
					mode = i2.RASTER_ONLY;
					break;
				case 1:
					tileType = com.google.android.m4b.maps.ax.y.m;
					mode = i2.NORMAL;
					break;
				case 2:
					tileType = com.google.android.m4b.maps.ax.y.p;
					mode = i2.RASTER_ONLY;
					break;
				case 3:
					tileType = com.google.android.m4b.maps.ax.y.q;
					mode = i2.TERRAIN;
					break;
				case 4:
					tileType = com.google.android.m4b.maps.ax.y.p;
					mode = i2.HYBRID;
					break;
				default:
					tileType = com.google.android.m4b.maps.ax.y.m;
					mode = i2.NORMAL;
					break;
			}
		}
		// The old overlay is removed before a new one may be added, so at most one U layer is
		// present.
		if (U != null) {
			m(U);
			U = null;
		}
		// Type m gets no overlay, since the base layer already draws it; code 0 also gets none,
		// because its tile type stays null.
		if (tileType != null && tileType != com.google.android.m4b.maps.ax.y.m) {
			com.google.android.m4b.maps.bn.e0 currentOptions = N0;
			// When the tile type equals the one derived from the options, the overlay comes from
			// factory f (d1.f0) instead of b (d1.t0).
			if ((currentOptions != null) && (tileType == com.google.android.m4b.maps.bf.f_2.O(currentOptions))) {
				U = K.f(tileType,
					P0.q(), P0.s());
			} else {
				U = K.b(tileType,
					P0.q(), P0.s());
			}
			h(U);
		}
		// M0 is stored before a0() runs, because a0() reads it.
		M0 = mapType;
		Q(tileType, mode);
		a0();
	}

	@Override
	public final void l() {
		// Reapplies the current map type only when map options exist, so the options can change
		// which layers are selected.
		if (N0 != null)
			a(M0);
	}

	@Override
	public final void a(String style) {
		// Storing the style changes the base layer only while M0 is 1, since a0() ignores T0
		// otherwise.
		T0 = style;
		a0();
	}

	/**
	 * Builds layers from a shared tile provider, renderer, style id and layer state. Methods a, c,
	 * d and g apply the style id through j0; b, e and f do not.
	 */
	static class a_2 {
		final y2 a;
		final com.google.android.m4b.maps.be.l_2 b;
		final String c;
		final f0 d;

		a_2(y2 tileProvider, com.google.android.m4b.maps.be.l_2 renderer,
				String styleId, f0 layerState) {
			a = tileProvider;
			b = renderer;
			c = styleId;
			d = layerState;
		}

		public d1 a(int width, int height) {
			return g(width, height);
		}

		public d1 b(com.google.android.m4b.maps.ax.y tileType, int width,
			int height) {
			return d1.t0(tileType, width, height, a, b);
		}

		public d1 c(com.google.android.m4b.maps.ax.y tileType,
				int width, int height, String style) {
			// Styling may only be added to BASE tiles.
			com.google.android.m4b.maps.ai.i_2.k(style == null || tileType == com.google.android.m4b.maps.ax.y.m,
				"Invalid attempt to add styling to non-BASE tiles.");
			d1 layer = d1
				.g0(tileType, width, height, a, b,
				style);
			b_2.j0(layer, c);
			return layer;
		}

		public d1 d(d1 base, int width, int height,
			String style) {
			// The new layer reuses the given base layer's A0() value and always has tile type m.
			d1 layer = d1
				.e0(base.A0(), com.google.android.m4b.maps.ax.y.m, width, height, a,
				b, style);
			b_2.j0(layer, c);
			return layer;
		}

		public com.google.android.m4b.maps.bf.k0 e(int width, int height) {
			// Builds the layer-state overlay from d.q() and casts the result to bf.k0.
			return (com.google.android.m4b.maps.bf.k0) d1.d0(width,
				height, d.q(), a, b);
		}

		public d1 f(com.google.android.m4b.maps.ax.y tileType, int width, int height) {
			return d1.f0(tileType, width, height,
				a, b);
		}

		public g1 g(int width, int height) {
			g1 layer = d1
				.i0(width, height,
				com.google.android.m4b.maps.ax.y.r, a, b);
			b_2.j0(layer, c);
			return layer;
		}
	}

	/**
	 * Calls the superclass b directly, so access$2200 skips this class's override and its L0.b()
	 * call.
	 */
	private void super$b(boolean first, boolean second) {
		super.b(first, second);
	}
}
