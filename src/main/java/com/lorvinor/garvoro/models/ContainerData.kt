/*
 * Empty base type for data passed to a controller's bindContainer.
 */
package com.lorvinor.garvoro.models

open abstract class ContainerData
