// Stand-in for DataCenter of the MoEngage SDK: which of the MoEngage data centres an app's account lives in.
package com.moengage.core

enum class DataCenter {
    DATA_CENTER_1, DATA_CENTER_2, DATA_CENTER_3, DATA_CENTER_4
}
