package com.ixtatix.mapsorchestrator.layer.models

// Map Element Action
sealed class RenderAction : MapAction()
