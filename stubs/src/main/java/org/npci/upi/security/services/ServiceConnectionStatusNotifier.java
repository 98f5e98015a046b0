// Stand-in for ServiceConnectionStatusNotifier of the NPCI UPI common library: told when the
// library's secure service connects or goes away.
package org.npci.upi.security.services;

public interface ServiceConnectionStatusNotifier {

    void serviceConnected(CLServices services);

    void serviceDisconnected();
}
