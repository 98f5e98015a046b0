package com.lorvinor.customer.daltetia;

/**
 * Fixed literals, not R references; they must be updated by hand if resource ids change.
 */
public final class StringIds {
	public static final int stringIdA = 2132017154;
	public static final int stringIdB = 2132017175;
	public static final int stringIdC = 2132017176;
	public static final int stringIdD = 2132017189;
}
