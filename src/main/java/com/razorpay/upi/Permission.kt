/*
 * Response carrying permission names mapped to strings, merged in by setPermissionMap1.
 */
package com.razorpay.upi

import java.util.HashMap

class Permission : RazorpayUpiResponse {
    var permissionMap: HashMap<String, String> = HashMap()

    fun setPermissionMap1(permissionMap: HashMap<String, String>?) {
        this.permissionMap.putAll(permissionMap!!)
    }
}
