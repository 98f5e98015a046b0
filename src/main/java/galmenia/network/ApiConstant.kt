/*
 * Declares only an empty companion object, holding no values.
 */
package galmenia.network

class ApiConstant {
    companion object
}
