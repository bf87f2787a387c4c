package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a BackgroundTask off the main thread and hands its result to the main thread. Mode 1 uses
 * a shared pool; any other mode a shared single worker, so tasks run one after another.
 */
public class TaskExecutor {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public <T> void execute(final BackgroundTask<T> task) {
        (mode == 1 ? POOL : SERIAL).execute(new Runnable() {
            @Override
            public void run() {
                final T result = task.doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
