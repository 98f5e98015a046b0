/* Stand-in backend (see Backend): the calls of payments: instruments, dues, offers, the payments SDK bridge, UPI. */
package standin;

final class Payments {

    Payments(Backend backend) {
    }
}
