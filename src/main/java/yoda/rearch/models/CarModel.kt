/*
 * Wraps a nullable car name, and its text output is labelled CarModels.
 */
package yoda.rearch.models

data class CarModel(
        val name: String?,
) {
    override fun toString(): String {
        return "CarModels(name=$name)"
    }
}
