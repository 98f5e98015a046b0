/*
 * Enumerates the discovery fragment types; each constant keeps a lowercase key, and toString
 * returns that key rather than the constant name.
 */
package yoda.olaone.discovery.utils;

public enum OneDiscoveryFragmentType {
    TYPE_CITY_RIDES("daily"),
    TYPE_RENTAL("rental"),
    TYPE_OUTSTATION("outstation"),
    TYPE_DRIVE("drive");

    private final String type;

    OneDiscoveryFragmentType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
