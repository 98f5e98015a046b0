/*
 * Implements the single o4 callback by calling l1.g().
 */
package com.google.android.m4b.maps.ap;

import com.google.android.m4b.maps.bf.l1;
import com.google.android.maps.view.o4;

final class d0 implements o4
{
	@Override
	public final void a()
	{
		l1.g();
	}
}
