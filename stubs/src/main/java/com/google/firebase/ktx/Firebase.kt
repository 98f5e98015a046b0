// Stand-in for the Firebase object of the Firebase Kotlin extensions: the receiver that
// Firebase.remoteConfig and the other extension properties hang on.
package com.google.firebase.ktx

object Firebase
