/*
 * Declares an empty public class with no fields or methods.
 */
package yoda.referral;

public class BranchReferral {
}
