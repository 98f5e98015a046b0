/*
 * Declares an empty repository class with no members or behaviour.
 */
package galmenia

class ConstantRepository {
}
