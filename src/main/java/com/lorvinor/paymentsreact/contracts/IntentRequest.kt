/*
 * An empty marker interface for the request objects passed to IntentProvider.createIntent.
 */
package com.lorvinor.paymentsreact.contracts

interface IntentRequest
