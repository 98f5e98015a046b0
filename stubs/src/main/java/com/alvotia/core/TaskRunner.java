// Stand-in for the alvotia device-risk SDK (not in the tree nor served): posts a task to a thread.
package com.alvotia.core;

public final class TaskRunner {

    private AlvotiaThread thread;
    private Task task;

    private TaskRunner() {
    }

    public static TaskRunner newTask() {
        return new TaskRunner();
    }

    public TaskRunner onThread(AlvotiaThread thread) {
        this.thread = thread;
        return this;
    }

    public TaskRunner withTask(Task task) {
        this.task = task;
        return this;
    }

    public void post() {
        final Task toRun = task;
        thread.handler().post(toRun::execute);
    }
}
