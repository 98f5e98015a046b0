/*
 * Names each no-GPS flow variant with the lowercase string stored in preferences.
 */
package yoda.nogps

enum class FlowType(var type: String) {
    DEFAULT("default"),
    BLOCKER("blocker"),
    NO_BLOCKER("no_blocker");
}
