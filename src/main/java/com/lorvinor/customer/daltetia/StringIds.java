package com.lorvinor.customer.daltetia;

/**
 * The string ids are fixed literals, not R references; they must be updated by hand if resource
 * ids change.
 */
public final class StringIds {
	public static final int stringIdA = 2132017154;
	public static final int stringIdB = 2132017175;
	public static final int stringIdC = 2132017176;
	public static final int stringIdD = 2132017189;
	/**
	 * Lottie animations of the category cards and the pickup bar, from the raw resources.
	 */
	public static final int primePlusIntro = R.raw.prime_plus_intro;
	public static final int primePlusLoop = R.raw.prime_plus_loop;
	public static final int walkingLottie = R.raw.walking_man;
}
