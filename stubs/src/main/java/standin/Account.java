/* Stand-in backend (see Backend): the calls of account and engagement: profile, settings, referral, consent, inbox, help pages, EV pre-booking. */
package standin;

final class Account {

    Account(Backend backend) {
    }
}
