/* Stand-in backend (see Backend): the calls of sign-in: config, session tokens, number and OTP, account creation. */
package standin;

final class SignIn {

    SignIn(Backend backend) {
    }
}
