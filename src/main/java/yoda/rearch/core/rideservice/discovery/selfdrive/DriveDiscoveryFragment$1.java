/*
 * Pairs a CameraCallback with a DriveDiscoveryFragment and implements i. Its b method detaches
 * this object from the fragment's lifecycle and only then runs the callback. The other five
 * methods each pass the owner straight to a static method of h.
 */
package yoda.rearch.core.rideservice.discovery.selfdrive;

import androidx.lifecycle.h;
import androidx.lifecycle.i;
import androidx.lifecycle.w;

import w2.callback.CameraCallback;

class DriveDiscoveryFragment$1 implements i {
    CameraCallback action;
    DriveDiscoveryFragment fragment;

    DriveDiscoveryFragment$1(CameraCallback cameraCallback, DriveDiscoveryFragment driveDiscoveryFragment) {
        this.action = cameraCallback;
        this.fragment = driveDiscoveryFragment;
    }

    // Stops observing and runs the pending action once.
    @Override
    public void b(w owner) {
        this.fragment.getLifecycle().b(this);
        this.action.execute();
    }

    @Override
    public void a(w owner) {
        h.a(this, owner);
    }

    @Override
    public void c(w owner) {
        h.c(this, owner);
    }

    @Override
    public void d(w owner) {
        // The pairing is not letter for letter: d forwards to h.f and e forwards to h.b, so keep
        // each target as written when editing.
        h.f(this, owner);
    }

    @Override
    public void e(w owner) {
        h.b(this, owner);
    }

    @Override
    public void onStart(w owner) {
        h.e(this, owner);
    }
}
