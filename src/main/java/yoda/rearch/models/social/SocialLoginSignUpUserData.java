/*
 * A plain holder of five public string fields, copied one field at a time by its Parcelable
 * wrapper.
 */
package yoda.rearch.models.social;

public class SocialLoginSignUpUserData {
    public String mode;
    public String socialId;
    public String socialName;
    public String verificationCode;
    public String socialEmail;
}
