/*
 * Forwards clicks on items to b_2's listeners: a() goes to R and b() goes to Q, each receiving
 * item.a0(). A null listener is skipped, and a RemoteException is rethrown unchecked.
 */
package com.google.android.m4b.maps.ap;

import android.os.RemoteException;

import com.google.android.m4b.maps.model.RuntimeRemoteException;

final class d_2 implements com.google.android.m4b.maps.bf.h_2 {
	private b_2 a;

	d_2(b_2 owner) {
		a = owner;
	}

	@Override
	public final void a(com.google.android.m4b.maps.bp.e_2 item) {
		if (a.R != null) {
			try {
				a.R.e(item.a0());
				return;
			} catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}
		}
	}

	@Override
	public final void b(com.google.android.m4b.maps.bp.e_2 item) {
		if (a.Q != null) {
			try {
				a.Q.e(item.a0());
				return;
			} catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}
		}
	}
}
