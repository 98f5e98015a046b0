/*
 * Wraps banner data in a LiveData so observers receive its later updates.
 */
package com.lorvinor.composeui.models

import androidx.lifecycle.LiveData

data class CategoryBannerComposeModel(val content: LiveData<CategoryBannerComposeData>)
