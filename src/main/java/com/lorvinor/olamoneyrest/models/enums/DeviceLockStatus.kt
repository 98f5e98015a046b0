/*
 * Lists device lock states as locked, unlocked, or unknown.
 */
package com.lorvinor.olamoneyrest.models.enums

enum class DeviceLockStatus { LOCKED, UNLOCKED, UNKNOWN }
