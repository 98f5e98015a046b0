/*
 * Declares an empty class with no fields or methods, so instances compare by identity.
 */
package yoda.rearch.models.myrides

class EstimationDetails
