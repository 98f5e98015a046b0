// Stand-in for Region of the Xiaomi push SDK: the data region a Mi push client registers in.
package com.xiaomi.channel.commonutils.android;

public enum Region {
    China, Global, Europe, Russia, India
}
