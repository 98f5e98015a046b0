/*
 * Render action carrying a map of string keys to map elements.
 */
package com.ixtatix.mapsorchestrator.layer.models

data class CameraUpdateRenderAction(val oMapElement: HashMap<String, MapElement>) : RenderAction()
