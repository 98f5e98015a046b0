// Stand-in for the alvotia device-risk SDK (not in the tree nor served): a unit of work run on its thread.
package com.alvotia.core;

public interface Task {

    void execute();
}
