package yoda.search.widget;

/**
 * What the search address panel shows: the pickup and drop texts, the state of each row ("fixed",
 * "updating", "editing" or "not available"), how their edit buttons look, and the stops.
 */
public class SearchAddressState {

    public String pickupState;
    public String dropState;
    public String pickupAddress;
    public String dropAddress;
    public String pickupEditStyle;
    public String dropEditStyle;
    public boolean addDropEnabled;
    public boolean multiDropEnabled;
    public int stopCount;

    private SearchAddressState(Builder builder) {
        pickupState = builder.pickupState;
        dropState = builder.dropState;
        pickupAddress = builder.pickupAddress;
        dropAddress = builder.dropAddress;
        pickupEditStyle = builder.pickupEditStyle;
        dropEditStyle = builder.dropEditStyle;
        addDropEnabled = builder.addDropEnabled;
        multiDropEnabled = builder.multiDropEnabled;
        stopCount = builder.stopCount;
    }

    /**
     * Both rows start "fixed" with no text.
     */
    public static class Builder {
        private String pickupState = "fixed";
        private String dropState = "fixed";
        private String pickupAddress;
        private String dropAddress;
        private String pickupEditStyle;
        private String dropEditStyle;
        private boolean addDropEnabled;
        private boolean multiDropEnabled;
        private int stopCount;

        public Builder setPickupUpdateOption(String state) {
            this.pickupState = state;
            return this;
        }

        public Builder setDropUpdateOption(String state) {
            this.dropState = state;
            return this;
        }

        public Builder setPickupAddress(String address) {
            this.pickupAddress = address;
            return this;
        }

        public Builder setDropAddress(String address) {
            this.dropAddress = address;
            return this;
        }

        public Builder setWayPointCount(int count) {
            this.stopCount = count;
            return this;
        }

        /**
         * Stops can be shown and added only with way points enabled.
         */
        public Builder setWayPointsEnabled(boolean enabled) {
            this.multiDropEnabled = enabled;
            this.addDropEnabled = enabled;
            return this;
        }

        /**
         * The pickup row's state.
         */
        public Builder setMode(String state) {
            return setPickupUpdateOption(state);
        }

        /**
         * The pickup row's text.
         */
        public Builder setAddress(String address) {
            return setPickupAddress(address);
        }

        /**
         * The drop row's state, shown under the pickup.
         */
        public Builder setSubtitle(String state) {
            return setDropUpdateOption(state);
        }

        /** The pickup row shows the location's address. */
        public Builder setPickup(com.lorvinor.customer.model.LocationData pickup) {
            return setPickupAddress(pickup != null ? pickup.getAddress() : null);
        }

        /** The drop row shows the location's address. */
        public Builder setDrop(com.lorvinor.customer.model.LocationData drop) {
            return setDropAddress(drop != null ? drop.getAddress() : null);
        }

        public Builder setPickupState(String state) {
            return setPickupUpdateOption(state);
        }

        public Builder setDropState(String state) {
            return setDropUpdateOption(state);
        }

        public Builder setWayPointEnabled(boolean enabled) {
            return setWayPointsEnabled(enabled);
        }

        /** Whether the add-stop (+) button shows; set after setWayPointEnabled. */
        public Builder setShowAddStop(boolean show) {
            this.addDropEnabled = show;
            return this;
        }

        public SearchAddressState build() {
            return new SearchAddressState(this);
        }
    }
}
