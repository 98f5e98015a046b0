// Stand-in for DefaultNewArchitectureEntryPoint of React Native: which parts of the new
// architecture are loaded. Nothing native is loaded on the JVM host, so all stay off until load.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {

    @JvmStatic
    var fabricEnabled: Boolean = false
        private set

    @JvmStatic
    var turboModulesEnabled: Boolean = false
        private set

    @JvmStatic
    var concurrentReactEnabled: Boolean = false
        private set

    @JvmStatic
    var bridgelessEnabled: Boolean = false
        private set

    @JvmStatic
    @JvmOverloads
    fun load(
        turboModulesEnabled: Boolean = true,
        fabricEnabled: Boolean = true,
        bridgelessEnabled: Boolean = false
    ) {
        this.turboModulesEnabled = turboModulesEnabled
        this.fabricEnabled = fabricEnabled
        this.bridgelessEnabled = bridgelessEnabled
        this.concurrentReactEnabled = fabricEnabled
    }
}
