/*
 * An empty class with a no-argument constructor and no members.
 */
package com.lorvinor.olamoneyrest.presentation

class PaymentManager constructor() {
}
