/*
 * Demonstrates an OLayer bound to the MapsOrchestrator that the host ShowCaseActivity provides.
 * onAttach binds the layer, and onViewCreated puts three view markers on it and wires the three
 * buttons of ThreeButtonBinding. The middle button toggles the layer colour, the start button
 * alternately adds two bitmap markers and removes them, and the end button flips the onTop flag.
 * The toggle flags and markerList persist across button presses, while binding exists only between
 * onCreateView and onDestroyView.
 */
package com.ixtatix.mapsorchestrator.showcase

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.DrawableIds
import com.ixtatix.mapsorchestrator.LayoutIds
import com.ixtatix.mapsorchestrator.MapsOrchestrator
import com.ixtatix.mapsorchestrator.R
import com.ixtatix.mapsorchestrator.ViewIds
import com.ixtatix.mapsorchestrator.databinding.ThreeButtonBinding
import com.ixtatix.mapsorchestrator.layer.OLayer
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions
import com.ixtatix.mapsorchestrator.utils.inflateView

class OrchLayerShowCaseFragment : Fragment() {
    /**
     * onSetTheme and onAddMarker each pick the branch that the next press of their button takes
     * and are flipped after it; both start false.
     */
    private var onSetTheme = false
    private var onAddMarker = false
    private var binding: ThreeButtonBinding? = null
    /**
     * One layer per fragment instance; it is bound once in onAttach and reused by every marker
     * call below.
     */
    private val layer = OLayer()
    /**
     * Holds only the markers added by addMap, so the remove branch of addMap leaves the animated
     * markers from addAnimatedViewMarker on the layer.
     */
    private var markerList: ArrayList<OMarkerView> = arrayListOf()


    // markers
    private fun addMap() {
        // On even presses the markers from the previous press are removed and the list is emptied,
        // so the next press starts from an empty list; odd presses add two new markers.
        if (onAddMarker) {
            markerList.forEach {
                it.remove()
            }
            markerList.clear()
        } else {
            val markerViewOptions = OMarkerViewOptions().withLatLng(LatLng(-33.852, 151.2088113))
            val icon: Int = DrawableIds.iconPrimary
            // Each marker decodes its own bitmap from the same drawable resource.
            val bitmapTransparent =
                BitmapFactory.decodeResource(resources, icon)
            layer.addMarker(
                markerViewOptions
                    .withBitmap(bitmapTransparent, context!!)
                    .withRotation(90f)
            ).also {
                markerList.add(it)
                // The options ask for 90 degrees, then setRotation(180f) is called on the returned
                // marker once it is added.
                it.setRotation(180f)
            }

            val markerViewOptions1 = OMarkerViewOptions().withLatLng(LatLng(-33.8493447, 151.2131028))
            val bitmapTransparent1 =
                BitmapFactory.decodeResource(resources, icon)
            layer.addMarker(
                markerViewOptions1
                    .withBitmap(bitmapTransparent1, context!!)
                    .withRotation(180f)
            ).also {
                markerList.add(it)
                it.setRotation(180f)
            }
        }
        onAddMarker = !onAddMarker
    }

    private fun addAnimatedViewMarker() {
        // animation view
        val animationView =
            inflateView(LayoutIds.lottieMarker, context!!)!!
        // findViewById returning null fails at !!, and the cast throws if the view found is not a
        // LottieAnimationView.
        val lottieAnimationView =
            animationView.findViewById<View>(ViewIds.lottieView)!! as LottieAnimationView
        lottieAnimationView.setAnimation(R.raw.map_pin_animation)
        lottieAnimationView.playAnimation()

        layer.addMarker(
            OMarkerViewOptions()
            .withLatLng(LatLng(-33.852, 151.2110))
            .withView(animationView)
        )


        // animation view
        val animationView2 = inflateView(LayoutIds.lottieMarker, context!!)!!
        val lottieAnimationView2 =
            animationView2.findViewById<View>(ViewIds.lottieView)!! as LottieAnimationView
        lottieAnimationView2.setAnimation(R.raw.map_pin_animation)
        lottieAnimationView2.playAnimation()

        layer.addMarker(
            OMarkerViewOptions()
                .withLatLng(LatLng(-33.852, 151.2110))
                .withView(animationView2)
        )

        // The third marker at the same point is built from a layout resource id instead of an
        // inflated view.
        layer.addMarker(OMarkerViewOptions()
            .withLatLng(LatLng(-33.852, 151.2110))
            .withResId(
                LayoutIds.markerLayout
            ))
    }



    private fun onClick1(view: View) {
        // The first press applies the second colour because onSetTheme starts false; later presses
        // alternate between the two colours.
        if (onSetTheme) layer.setColor(Color.parseColor("#B0232222"))
        else layer.setColor(Color.parseColor("#00000000"))
        onSetTheme = !onSetTheme
    }

    private fun onClick2(view: View) {
        addMap()
    }

    private fun onClick3(view: View) {
        onTop()
    }

    /**
     * Called from onAttach, so the layer is bound before onViewCreated adds markers to it.
     */
    private fun attachMoMaps(maps: MapsOrchestrator) {
        maps.bindLayer(layer, this)
    }

    private var onTop = false
    private fun onTop() {
        onTop = !onTop
    }

    // LIFECYCLE
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Outside ShowCaseActivity the layer is never bound, but markers are still added to it.
        if (context is ShowCaseActivity)
            attachMoMaps(context.provideOrchestrator())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = ThreeButtonBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no reference to the destroyed view hierarchy while the
        // fragment itself lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, after the layer was bound in onAttach.
        addAnimatedViewMarker()

        // buttons
        binding?.middleButton?.setOnClickListener {
            onClick1(it)
        }

        binding?.startButton?.setOnClickListener {
            onClick2(it)
        }

        binding?.endButton?.setOnClickListener {
            onClick3(it)
        }
    }

}
