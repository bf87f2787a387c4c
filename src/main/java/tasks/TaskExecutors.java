/*
 * Returns a fresh TaskExecutor; its mode starts at 0, so tasks run serially.
 */
package tasks;

public class TaskExecutors {

    public static TaskExecutor newExecutor() {
        return new TaskExecutor();
    }
}
