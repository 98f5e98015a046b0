/*
 * Base for a screen section that supplies Epoxy models, binds ContainerData, and receives its
 * owner's lifecycle events through abstract annotated callbacks that each subclass must implement.
 */
package com.lorvinor.garvoro.contracts

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.models.ContainerData

abstract class Container(private val lifecycleOwner: LifecycleOwner) : LifecycleObserver {

    init {
        // Lifecycle registration replays events up to the owner's current state, so callbacks may
        // run before subclass properties are initialized.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    abstract val models: List<EpoxyModel<*>>

    abstract fun bindData(viewModel: ContainerData)

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    abstract fun onCreate()

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_START)
    abstract fun onStart()

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onResume()

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onPause()

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    abstract fun onStop()

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract fun onDestroy()
}
