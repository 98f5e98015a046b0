package com.lorvinor.networkinterface.model;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * The constructor is private, so instances come only from Builder; there are getters but no setters.
 * The getters and the builder's fluent setters are written out, so the class does not depend on
 * Lombok running (Lombok adds nothing where a method of the name exists).
 */
@Getter
public class PushStatusModel {

    private NotificationStatus status;
    private HashMap<String, String> statusInfo;

    public NotificationStatus getStatus() {
        return status;
    }

    public HashMap<String, String> getStatusInfo() {
        return statusInfo;
    }

    /**Notification status */
    public enum NotificationStatus {
        /**message push status */
        NOTIFICATION_DELIVERED("notification_delivered"),
        NOTIFICATION_FAILED("notification_failed"),
        NOTIFICATION_SHOWN("notification_shown");

        /**
         * getValue gives the lowercase string, e.g. "notification_shown", not the constant name.
         */
        private String value;

        NotificationStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Accessors(fluent = true)
    @Setter
    /** Push status model builder */
    public static class Builder {

        private PushStatusModel.NotificationStatus status;
        private HashMap<String, String> statusInfo;

        public Builder status(PushStatusModel.NotificationStatus status) {
            this.status = status;
            return this;
        }

        public Builder statusInfo(HashMap<String, String> statusInfo) {
            this.statusInfo = statusInfo;
            return this;
        }

        public PushStatusModel build() {
            return new PushStatusModel(this);
        }
    }

    /**
     * Unset builder fields stay null; statusInfo shares the builder's map rather than copying it.
     */
    private PushStatusModel(Builder builder) {
        status = builder.status;
        statusInfo = builder.statusInfo;
    }

}
