/*
 * Callback contract reporting a click with two optional strings, or a dismissal.
 */
package com.lorvinor.olamoneyrest.interfaces

interface ActionListener {
   fun onClicked(cllicked: String?, text: String?)
   fun onDismissed()
}
