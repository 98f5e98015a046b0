/*
 * Declares an empty Gson TypeToken subclass that captures the type Any.
 */
package com.lorvinor.inappupdate

import com.google.gson.reflect.TypeToken

class GsonStandardToType1 : TypeToken<Any>()
