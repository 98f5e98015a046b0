/*
 * Abstract base for update actions, constructible only through subclasses.
 */
package com.ixtatix.mapsorchestrator.layer.models

abstract class UpdateRenderAction protected constructor() : MapAction()
