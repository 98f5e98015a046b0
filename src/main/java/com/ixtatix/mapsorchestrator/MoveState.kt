/*
 * A two-value camera movement state: idle or moving.
 */
package com.ixtatix.mapsorchestrator

enum class MoveState {
    IDLE, MOVING
}
