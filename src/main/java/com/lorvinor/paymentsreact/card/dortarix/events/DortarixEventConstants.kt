/*
 * Declares nested Event and Attributes classes whose companion objects hold no members.
 */
package com.lorvinor.paymentsreact.card.dortarix.events

class DortarixEventConstants {
    class Event {
        companion object EventCompanion {
        }
    }

    class Attributes {
        companion object AttributesCompanion {
        }
    }
}
