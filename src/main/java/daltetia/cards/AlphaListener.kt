/*
 * Callback contract that reports a new float alpha value whenever it changes.
 */
package daltetia.cards

interface AlphaListener {
    fun onAlphaChanged(alpha: Float)
}
