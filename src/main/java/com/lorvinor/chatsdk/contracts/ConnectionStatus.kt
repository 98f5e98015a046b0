/*
 * Two-state connection flag, the parameter type of ChatListener.onStatusChange.
 */
package com.lorvinor.chatsdk.contracts

enum class ConnectionStatus {

    CONNECTION_TRUE,
    CONNECTION_FALSE
}
