/*
 * Declares OEJSBridgeConstants, a class with no members or body.
 */
package yoda.rearch.brasanix

class OEJSBridgeConstants
