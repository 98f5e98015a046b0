/* Stand-in backend (see Backend): the calls of ride products and safety: outstation, rentals, parcel, corporate, insurance, add-ons, self-drive, SOS, passes. */
package standin;

final class Products {

    Products(Backend backend) {
    }
}
