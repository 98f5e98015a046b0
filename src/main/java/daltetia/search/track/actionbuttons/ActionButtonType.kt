/*
 * A class with only an empty companion object, so it carries no state or behavior.
 */
package daltetia.search.track.actionbuttons

class ActionButtonType {
    companion object {}
}
