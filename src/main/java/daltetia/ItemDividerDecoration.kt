package daltetia

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Draws the platform list divider between the items of a grid or list, in the given orientation
 * (DividerItemDecoration.HORIZONTAL or VERTICAL).
 */
class ItemDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
