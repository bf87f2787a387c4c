/*
 * Checks that a BackgroundTask given to a new TaskExecutor does its work on another thread and
 * hands its result back on the main thread.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void workRunsOffTheMainThreadAndResultArrivesOnIt() throws InterruptedException {
        final Thread main = Thread.currentThread();
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final List<String> results = new ArrayList<>();
        TaskExecutor executor = TaskExecutors.newExecutor();
        executor.setMode(1);
        executor.execute(new BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                worker.set(Thread.currentThread());
                return "done";
            }

            @Override
            protected void onPostExecute(String result) {
                results.add(result + (Thread.currentThread() == main ? " on main" : " elsewhere"));
            }
        });
        // Polls for at most 500 rounds of 10 ms, about five seconds, and stops as soon as a result
        // arrives. Each round idles the main looper so the posted onPostExecute can run.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[done on main]", results.toString());
        // The test thread is the main looper's thread, so this proves doInBackground ran
        // elsewhere.
        assertNotSame(main, worker.get());
    }
}
