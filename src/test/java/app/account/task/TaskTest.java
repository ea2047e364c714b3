/*
 * Checks that a started countdown task's elapsed time keeps growing while it runs.
 */
package app.account.task;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The time a task has run so far. */
public class TaskTest {

    @Test
    public void aRunningTaskKeepsCountingItsElapsedTime() throws Exception {
        CountdownTask task = new CountdownTask(null);
        task.start();
        long first = task.getElapsedTime();
        // The pause lets the second reading exceed the first.
        Thread.sleep(20);
        assertTrue(task.getElapsedTime() > first);
    }
}
