package com.ixtatix.maps.navigation.v5.navigation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.p

class WarnigMarkerView protected constructor() : ConstraintLayout(null), p {
}
