/* Stand-in backend (see Backend): the calls of the wallet, bill payments, credit and loan, KYC and QR pay. */
package standin;

final class Wallet {

    Wallet(Backend backend) {
    }
}
