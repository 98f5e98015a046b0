/*
 * Update render action that carries a single OPadding value.
 */
package com.ixtatix.mapsorchestrator.layer.models

import com.ixtatix.mapsorchestrator.layer.models.camera.OPadding

data class PaddingUpdateRenderAction(val oPadding: OPadding) : UpdateRenderAction()
