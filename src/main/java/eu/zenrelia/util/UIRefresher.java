/*
 * Runs one background thread that posts a refresh of every registered item to the app handler
 * about once a second, but only while the main activity is resumed, at least one item is
 * registered and a recording is in progress. Otherwise the thread waits until register,
 * unregister, a recording state change or setMainActivityResumed notifies it. All of these lock
 * the thread object itself, the same monitor the loop holds while it checks and waits, so a change
 * cannot slip in between the check and the wait.
 */
package eu.zenrelia.util;

import android.os.Handler;
import android.util.Log;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.listener.Listeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIRefresher {

    private static final String TAG = UIRefresher.class.getSimpleName();

    private static Thread thread;
    private static List<UIRefreshable > list = new ArrayList<>();
    private static boolean mainActivityResumed;

    public static void register(UIRefreshable refreshable) {
        synchronized (thread) {
            list.add(refreshable);
            onChange();
        }
    }

    public static void unregister(UIRefreshable refreshable) {
        synchronized (thread) {
            list.remove(refreshable);
            onChange();
        }
    }

    static {
        thread = new Thread("UIRefresher") {
            @Override
            public void run() {
                super.run();

                Handler handler = ZenreLia.App.getHandler();
                while(true) {
                    // Inside run, this is the thread object, which is the monitor that register
                    // and the other notifiers lock.
                    synchronized (this) {
                        try {
                            if (mainActivityResumed && !list.isEmpty() && RecordingManager.isRecordingInProgress()) {
                                Log.i(TAG, "Adding GUI refresh post");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Iterator<UIRefreshable> iterator = list.iterator(); iterator.hasNext();) {
                                            UIRefreshable item = iterator.next();
                                            item.onRefreshUI();
                                        }
                                    }
                                });
                                // Waiting releases the lock; the timeout sets the refresh period,
                                // and a notify cuts it short.
                                wait(1000);
                            } else {
                                Log.i(TAG, "Not recording  - going to wait");
                                // Untimed wait, so only a notify wakes the loop.
                                wait();
                                Log.i(TAG, "woke up");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error in uirefresh", e);
                        } finally {
                            // Clears any interrupt flag so the next wait does not fail at once.
                            interrupted();
                        }
                    }
                }
            }
        };
        thread.start();

        // A recording start or stop wakes the loop so it rechecks its condition.
        Listeners.addRecordingStateListener(new Listeners.RecordingStateListener() {
            @Override
            public void onRecordingStateChanged() {
                UIRefresher.onChange();
            }
        });
    }

    public static void onChange() {
        synchronized (thread) {
            thread.notifyAll();
        }
    }

    public interface UIRefreshable {
        void onRefreshUI();
    }

    public static void setMainActivityResumed(boolean mainActivityResumed) {
        synchronized (thread) {
            UIRefresher.mainActivityResumed = mainActivityResumed;
            thread.notifyAll();
        }
    }
}
