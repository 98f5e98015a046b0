package com.ixtatix.mapsorchestrator.layer.models.camera;

/**
 * A camera move that the map made for a request (MapViewModel.animateToBounds); its observers are
 * told of it once the move is made.
 */
public class CameraUpdate {
}
