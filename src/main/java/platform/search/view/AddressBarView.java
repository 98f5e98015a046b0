package platform.search.view;

/**
 * The pickup and drop address bar of the search screens (yoda.search.widget.SearchAddressPanel).
 */
public interface AddressBarView {
}
