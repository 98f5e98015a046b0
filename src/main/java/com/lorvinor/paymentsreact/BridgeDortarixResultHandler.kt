/*
 * Declares a class with no members or constructor parameters.
 */
package com.lorvinor.paymentsreact

class BridgeDortarixResultHandler
