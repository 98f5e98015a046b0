// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the event that its location service has started.
package com.alvotia.core;

public final class ServiceStartEvent {
}
