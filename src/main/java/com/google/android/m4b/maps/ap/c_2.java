package com.google.android.m4b.maps.ap;

import com.google.android.m4b.maps.bf.z1;

// Empty implementation handed to the gesture handler.
final class c_2 implements z1 {
}
