/*
 * Renders a bento tab model as up to two rows of tabs and reports taps through one callback.
 * BentoTabView reads the model's flow with collectAsState, so it recomposes when a new value is
 * emitted. It passes firstList as group 1 and secondList as group 2 to TabRow. TabRow picks a
 * layout from the list size: one item fills the width, two or three share a weighted Row, and any
 * other count, including zero, goes to a horizontally scrolling LazyRow. Every tap reaches onclick
 * with the item, its group and its 1-based position.
 */
package com.lorvinor.composeui.discovery.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.lorvinor.composeui.models.BentoTab as BentoTabItem
import com.lorvinor.composeui.models.BentoTabModel

@Composable
fun BentoTabView(bentoTabModel: BentoTabModel, onclick: (BentoTabItem, Int, Int) -> Unit) {
    val bentoTabModelData =
            bentoTabModel.bentoTabFlow.collectAsState().value
    Column(modifier = Modifier
            .padding(top = 16.dp, bottom = 12.dp)) {
        // A null model value or a null firstList draws nothing for group 1.
        bentoTabModelData?.firstList?.let { TabRow(items = it, 1, onclick) }
        val secondList = bentoTabModelData?.secondList
        if (secondList != null) {
            // The gap is added only for a non-empty list, but an empty list still reaches TabRow,
            // which sends size zero to MultiItemLazyRow and draws an empty row.
            if (secondList.isNotEmpty())  Spacer(modifier = Modifier.height(8.dp))
            TabRow(items = secondList, 2, onclick)
        }
    }
}

@Composable
fun TabRow(
    items: List<BentoTabItem>,
        group: Int,
        onclick: (BentoTabItem, Int, Int) -> Unit
) {
    when (items.size) {
        // A lone item always reports position 1 for its group.
        1 -> {
            val modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            OneItemTab(modifier = modifier,enabled = true,
                    tab = items[0],
                    onclick = { onclick(it, group, 1) })
        }
        2, 3 -> {
            ItemRow(items = items, group = group, onclick = onclick)
        }
        else -> {
            MultiItemLazyRow(items, group, onclick)
        }
    }
}

@Composable
fun MultiItemLazyRow(
    items: List<BentoTabItem>,
    group: Int,
    onclick: (BentoTabItem, Int, Int) -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current.density
    // This value is the screen width in dp. For example, 1080 px at density 2.75 gives about 392.7
    // dp, so each item below is about 130.9 dp wide.
    val screenDensity = context.resources.displayMetrics.widthPixels / density
    // Each item takes a third of the screen width (in dp)
    val itemWidth: Float = remember {
        screenDensity / 3
    }
    val modifier = Modifier.fillMaxWidth()
    val arrangement = Arrangement.spacedBy(8.dp)
    val layoutManager = rememberLazyListState()
    val paddingValues = PaddingValues(12.dp, vertical = 0.dp)
    LazyRow(modifier = modifier,state = layoutManager, contentPadding = paddingValues, horizontalArrangement = arrangement) {
        // Keys must be distinct across the list, so each key joins the position with the id, which
        // may be missing or repeated.
        itemsIndexed(items, key = { index, item -> "$index:${item.id?:""}"}) { index, item ->
            val onItemClick = remember(onclick, group, index) {
                { tab1: BentoTabItem ->
                    onclick.invoke(tab1, group, index+1)
                }
            }
            // The click lambda is remembered per callback, group and index, and reports index + 1,
            // so the first item in the row is position 1.
            OneItemTab(modifier = Modifier.width(itemWidth.dp), enabled = false, tab = item, onclick = onItemClick)
        }
    }
}

@Composable
fun ItemRow(items: List<BentoTabItem>, group: Int, onclick: (BentoTabItem, Int, Int) -> Unit) {
    val modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
    val arrangement = Arrangement.spacedBy(8.dp)
    Row(modifier = modifier,  horizontalArrangement = arrangement) {
        items.forEachIndexed { index, item ->
            val itemModifier = Modifier.weight(1f)
            // Only a two-item row passes enabled = true; a three-item row, like the lazy row,
            // passes false.
            val isFullWidth = items.size == 2
            val onItemClick = remember(onclick, group, index) {
                { tab1: BentoTabItem ->
                    onclick.invoke(tab1, group, index+1)
                }
            }
            OneItemTab(modifier = itemModifier,enabled = isFullWidth, tab = item, onclick = onItemClick)
        }
    }
}
