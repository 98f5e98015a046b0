/*
 * Groups in-app update status codes 100 to 105 as int constants inside a runtime-retained
 * annotation, which makes them implicitly public, static and final.
 */
package com.lorvinor.olamoneyrest.models.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InAppUpdateStatus {

    int FLEXIBLE_AVAILABLE = 100;
    int DOWNLOADED = 101;
    int DOWNLOADING = 102;
    int CANCELED = 103;
    int PENDING = 104;
    int INSTALLED = 105;

}
