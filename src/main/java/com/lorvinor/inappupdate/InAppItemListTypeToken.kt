/*
 * Subclassing TypeToken keeps ArrayList<InAppItem> available at runtime so Gson can build a typed
 * list.
 */
package com.lorvinor.inappupdate

import com.google.gson.reflect.TypeToken
import com.lorvinor.firebase.model.defaults.InAppItem

class InAppItemListTypeToken : TypeToken<ArrayList<InAppItem>>()
