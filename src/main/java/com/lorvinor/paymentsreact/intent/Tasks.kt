/*
 * A class with an empty named companion object and no other members.
 */
package com.lorvinor.paymentsreact.intent

class Tasks {
    companion object TaskHelperCompanion
}
