// Stand-in for the Play services Task (not served here): the result of a call that completes later.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** False until the task has completed, and false when it failed. */
    public abstract boolean isSuccessful();

    /** The listener runs on the main looper once the task has completed. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
