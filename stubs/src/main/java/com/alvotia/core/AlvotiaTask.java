// Stand-in for the alvotia device-risk SDK (not in the tree nor served): a task of the SDK's own.
package com.alvotia.core;

public abstract class AlvotiaTask implements Task {
}
