/*
 * Draws the coin card from the view model's state flow as an optional row of header key views
 * above a horizontal pager of slider items with a dots indicator. Both composables collect the
 * same flow, so a new setCardData value recomposes the header and pager together. Each tap and
 * each settled page goes back to the view model as an index.
 */
package com.lorvinor.composeui.discovery.feedcards.coin

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lorvinor.composeui.CardBackground
import com.lorvinor.composeui.common.DotsIndicator

@Composable
@Suppress("LongMethod")
fun CoinCardComposeView(viewModel: CoinCardViewModel) {
    // While the value is null the header row is skipped, but the spacer and slider are still
    // composed.
    val coinData = viewModel.getCardData().collectAsState()
    Column(modifier = Modifier.fillMaxWidth()) {
        coinData.value?.header?.let {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                it.forEachIndexed { index, header ->
                    AnimatedCoinKey(key = header.key,
                        value = header.value,
                        vColor = header.vColor,
                        iconUrl = header.iconUrl,
                        modifier = Modifier
                            .weight(1f, true),
                        clickListener = {
                            viewModel.onActionClick(index)
                        })
                    // The gap follows every key when there are exactly two, so the row is key,
                    // gap, key, gap.
                    if (it.size == 2) {
                        Spacer(
                            modifier = Modifier
                                .width(4.dp)
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(18.dp))
        HorizontalSlider(viewModel)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Suppress("LongMethod")
@Composable
private fun HorizontalSlider(viewModel: CoinCardViewModel) {
    val data = viewModel.getCardData().collectAsState()

    val pageCount = data.value?.content?.size
    // A null content list gives zero pages, so the pager draws nothing.
    val pagerState = rememberPagerState(pageCount = { pageCount ?: 0 })
    // Report every page the pager settles on
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the starting page first and then only changes, so selectPage also
        // runs once when the slider first appears.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            viewModel.selectPage(page)
        }
    }
    HorizontalPager(
        state = pagerState,
        modifier = Modifier,
        contentPadding = PaddingValues(horizontal = 4.dp),
        pageSpacing = 10.dp
    ) { page ->
        val item = data.value?.content?.get(page)
        // Pages with a null title draw nothing but still count toward the page total and the dots.
        item?.title?.let {
            CoinSliderItem(
                text = it, iconUrl = item.iconUrl, clickable = item.clickable,
                background = CardBackground.COIN_SLIDER,
                clickListener = {
                    viewModel.onItemClick(page)
                }
            )
        }
    }
    // Dots appear only for two or more pages.
    if ((pageCount ?: 0) > 1) {
        DotsIndicator(count = pageCount ?: 0,
            selectedIndex = pagerState.currentPage,
            selectedColor = Color(0xFF_000000),
            unselectedColor = Color(0xFF_ADADAD))
    }
}
