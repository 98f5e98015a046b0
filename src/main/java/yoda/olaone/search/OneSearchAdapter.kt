package yoda.olaone.search

import android.content.Context

/**
 * The [SearchAdapter] of the one search screen.
 */
class OneSearchAdapter(context: Context, sourceId: String) : SearchAdapter(context, sourceId)
