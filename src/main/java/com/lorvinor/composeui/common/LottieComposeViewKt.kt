/*
 * Plays a Lottie animation loaded from a URL, centred in a Box that uses the given modifier.
 * rememberLottieComposition loads the composition, and animateLottieCompositionAsState drives its
 * progress, looping forever unless a count is passed.
 */
package com.lorvinor.composeui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun LottieComposeView(url:String,modifier:Modifier= Modifier, iterations: Int = LottieConstants.IterateForever){
    // The composition stays null until loading from the URL completes.
    val composition by rememberLottieComposition(LottieCompositionSpec.Url(url))
    val progress by animateLottieCompositionAsState(composition, iterations = iterations)

    Box(modifier = modifier ,
        contentAlignment = Alignment.Center){
        LottieAnimation(
            composition = composition,
            progress = progress
        )
    }
}
