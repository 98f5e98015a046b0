/*
 * Base for controllers that supply Epoxy models and bind container data while observing a
 * lifecycle owner's events.
 */
package com.lorvinor.garvoro.contracts

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.models.ContainerData

abstract class LifecycleEpoxyController(private val lifecycleOwner : LifecycleOwner) : LifecycleObserver {
    /**
     * Registers during construction, so an owner already past some states can deliver catch-up
     * events to subclass hooks before the subclass constructor finishes.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }
    abstract fun getModels(): List<EpoxyModel<*>>
    abstract fun bindContainer(data: ContainerData?)
    open fun getItemCount(): Int {
        // The count is the size of the model list, falling back to 0 if getModels returns null, as
        // Java subclasses can.
        return getModels()?.size ?: 0
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    abstract fun onCreate()
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onResume()
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onPause()
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract fun onDestroy()
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    abstract fun onStop()
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    abstract fun onStart()
}
