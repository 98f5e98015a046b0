// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the event that its location service stops; the
// event stream stops the service on it.
package com.alvotia.core;

public final class ServiceStopEvent {
}
