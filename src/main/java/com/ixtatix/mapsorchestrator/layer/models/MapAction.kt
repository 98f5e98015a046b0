package com.ixtatix.mapsorchestrator.layer.models

// Map Actions
sealed class MapAction
