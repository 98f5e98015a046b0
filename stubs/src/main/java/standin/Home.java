/* Stand-in backend (see Backend): the calls of the main screen: discovery, feed cards, geocoding, profile, side menu and bottom tabs. */
package standin;

final class Home {

    Home(Backend backend) {
    }
}
