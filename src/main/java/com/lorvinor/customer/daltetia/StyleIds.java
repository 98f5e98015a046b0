/*
 * Holds one style resource id as a hard-coded integer constant.
 */
package com.lorvinor.customer.daltetia;

public final class StyleIds {
	public static final int themeStyleId = 2131951616;
}
