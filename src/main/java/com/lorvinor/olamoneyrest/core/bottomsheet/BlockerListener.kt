/*
 * Callback for a click on a CrossSellProduct tile, passing the clicked tile.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct

interface BlockerListener {
    fun onCrossSellTileClick(crossSellProduct: CrossSellProduct.Tile)
}
