/*
 * Wraps a raw service-type string. daily, outstation and rental give fixed values, of wraps any
 * string, and toString returns it unchanged for use as a service id.
 */
package yoda.rearch.core.rideservice.discovery;

import androidx.annotation.NonNull;

public class ServiceType {

    private final String serviceType;

    public ServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Each call makes a new instance, and there is no equals override, so compare values through
     * toString.
     */
    public static ServiceType daily() {
        return new ServiceType("daily");
    }

    public static ServiceType of(String serviceType) {
        return new ServiceType(serviceType);
    }

    public static ServiceType outstation() {
        return new ServiceType("outstation");
    }

    public static ServiceType rental() {
        return new ServiceType("rental");
    }

    @Override
    @NonNull
    public String toString() {
        return serviceType;
    }
}
