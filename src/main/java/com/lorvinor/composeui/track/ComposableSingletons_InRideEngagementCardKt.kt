/*
 * Holds five function values, each built once when the object initialises by passing a fixed
 * integer key, false and a lambda to c_2.c, then cast to its function type. lambda1, lambda2,
 * lambda3 and lambda5 take an item scope, a composer and a change mask, while lambda4 also takes
 * an Int after the scope. Every body keeps one order: test the mask, call l_2.U only if l_2.I() is
 * true, emit the content, then call l_2.T under the same test; otherwise it calls composer.I
 * instead.
 */
package com.lorvinor.composeui.track

import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.p0
import androidx.compose.foundation.lazy.b_2
import androidx.compose.foundation.shape.g_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.internal.c_2
import androidx.compose.runtime.l_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.e_2
import androidx.compose.ui.unit.h_2

// Composable lambda singletons used as spacers and shimmer placeholders by the in-ride engagement card
internal object ComposableSingletons_InRideEngagementCardKt {
    @JvmField
    val lambda1: (b_2, i_2, Int) -> Unit = c_2.c(-1623416557, false, { itemScope: b_2, composer: i_2, changed: Int ->
        // Skips when nothing changed and the composer allows skipping
        if ((changed and 0x51) != 16 || !composer.h()) {
            // For changed = 17, 17 and 0x51 is 17, not 16, so the content runs even when
            // composer.h() is true; for changed = 16 the result is 16, and the content is skipped
            // only if composer.h() is also true.
            if (l_2.I()) {
                // The key passed here is the same one given to c_2.c above, and the same holds in
                // every lambda.
                l_2.U(-1623416557, changed, -1, "com.lorvinor.composeui.track.ComposableSingletons\$InRideEngagementCardKt.lambda-1.<anonymous> (InRideEngagementCard.kt:167)")
            }
            // lambda1 and lambda3 emit this same content with the value 2, while lambda2 uses 12
            // and lambda5 uses 8; apart from keys, that is their only difference.
            p0.a(
                m0.l(Modifier.f0, h_2.h(2)),
                composer,
                6
            )
            // Guarded by the same l_2.I() test as l_2.U, so the two calls stay paired around the
            // content.
            if (l_2.I()) {
                l_2.T()
            }
            return@c Unit
        } else {
            // On the skip path neither l_2.U nor l_2.T is called, and no content is emitted.
            composer.I()
            return@c Unit
        }
    }) as (b_2, i_2, Int) -> Unit

    @JvmField
    val lambda2: (b_2, i_2, Int) -> Unit = c_2.c(-1647594998, false, { itemScope: b_2, composer: i_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.h()) {
            if (l_2.I()) {
                l_2.U(-1647594998, changed, -1, "com.lorvinor.composeui.track.ComposableSingletons\$InRideEngagementCardKt.lambda-2.<anonymous> (InRideEngagementCard.kt:245)")
            }
            p0.a(
                m0.l(Modifier.f0, h_2.h(12)),
                composer,
                6
            )
            if (l_2.I()) {
                l_2.T()
            }
            return@c Unit
        } else {
            composer.I()
            return@c Unit
        }
    }) as (b_2, i_2, Int) -> Unit

    @JvmField
    val lambda3: (b_2, i_2, Int) -> Unit = c_2.c(325217432, false, { itemScope: b_2, composer: i_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.h()) {
            if (l_2.I()) {
                l_2.U(325217432, changed, -1, "com.lorvinor.composeui.track.ComposableSingletons\$InRideEngagementCardKt.lambda-3.<anonymous> (InRideEngagementCard.kt:308)")
            }
            p0.a(
                m0.l(Modifier.f0, h_2.h(2)),
                composer,
                6
            )
            if (l_2.I()) {
                l_2.T()
            }
            return@c Unit
        } else {
            composer.I()
            return@c Unit
        }
    }) as (b_2, i_2, Int) -> Unit

    /**
     * The extra Int parameter moves the mask test to 0x281 against 128: for changed = 129, 129 and
     * 0x281 is 129, not 128, so the content runs, while changed = 128 can skip.
     */
    @JvmField
    val lambda4: (b_2, Int, i_2, Int) -> Unit = c_2.c(2119555681, false, { itemScope: b_2, index: Int, composer: i_2, changed: Int ->
        if ((changed and 0x281) != 128 || !composer.h()) {
            if (l_2.I()) {
                l_2.U(2119555681, changed, -1, "com.lorvinor.composeui.track.ComposableSingletons\$InRideEngagementCardKt.lambda-4.<anonymous> (InRideEngagementCard.kt:311)")
            }
            // The modifier is built inside out: a0.l receives Modifier.f0, 10, three zeros, 14 and
            // null, e_2.a combines that with g_2.c of 6, shimmerEffect wraps the result, and m0.k
            // adds 215 and 32; f_2.a then gets 0 as its changed value, where the spacer lambdas
            // pass 6.
            f_2.a(
                m0.k(
                    shimmerEffect(
                        e_2.a(a0.l(Modifier.f0, h_2.h(10), 0.0f, 0.0f, 0.0f, 14, null), g_2.c(h_2.h(6)))
                    ),
                    h_2.h(215),
                    h_2.h(32)
                ),
                composer,
                0
            )
            if (l_2.I()) {
                l_2.T()
            }
            return@c Unit
        } else {
            composer.I()
            return@c Unit
        }
    }) as (b_2, Int, i_2, Int) -> Unit

    @JvmField
    val lambda5: (b_2, i_2, Int) -> Unit = c_2.c(-863461809, false, { itemScope: b_2, composer: i_2, changed: Int ->
        if ((changed and 0x51) != 16 || !composer.h()) {
            if (l_2.I()) {
                l_2.U(-863461809, changed, -1, "com.lorvinor.composeui.track.ComposableSingletons\$InRideEngagementCardKt.lambda-5.<anonymous> (InRideEngagementCard.kt:321)")
            }
            // Same content as lambda1, but with the value 8 in place of 2.
            p0.a(
                m0.l(Modifier.f0, h_2.h(8)),
                composer,
                6
            )
            if (l_2.I()) {
                l_2.T()
            }
            return@c Unit
        } else {
            composer.I()
            return@c Unit
        }
    }) as (b_2, i_2, Int) -> Unit
}
