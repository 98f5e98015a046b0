package com.lorvinor.customer.map;

/**
 * Told of the map camera's moves: when one starts, while it moves, when it has moved and when the
 * camera comes to rest. Screens implement the calls they need, under the names they use.
 */
public interface MapCallbacks {

    default void onCameraMoveStarted() {
    }

    default void onCameraMove() {
    }

    default void onCameraMoved() {
    }

    default void onMapMoved() {
    }

    default void onCameraIdle() {
    }

    default void onMapMoveStarted() {
    }

    default void onMapMoving() {
    }

    default void onMapIdle() {
    }
}
