package tasks;

/**
 * A job for TaskExecutor: doInBackground runs on a worker thread, then onPostExecute gets its
 * result on the main thread.
 */
public abstract class BackgroundTask<T> {

    protected abstract T doInBackground();

    protected abstract void onPostExecute(T result);
}
