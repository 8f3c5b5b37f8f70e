// Stand-in for the maker's cz.eternal library: starting AsyncTasks.
package cz.eternal.util;

import android.os.AsyncTask;

public final class AsyncTasks {

    private AsyncTasks() {
    }

    /** Runs the task on the shared pool, in parallel with other tasks. */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
