/*
 * Callback contract that delivers an integer color code together with a text message.
 */
package daltetia.cards

interface ColorMessageListener {
    fun onColorMessage(colorCode: Int, message: String)
}
