/*
 * Polls the foreground processes every two seconds on a timer thread to detect a process that
 * enters the foreground and later leaves it. The task created in startWatching keeps its own state
 * between ticks. The first non-empty snapshot becomes the baseline. The first new process seen
 * while this app's package is not in the foreground becomes the tracked one, and when it leaves
 * the foreground the listener is called and the task cancels itself. Call setListener before
 * startWatching, since each tick reads the listener field.
 */
package app.gallery.files;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watching app using
 */
public class AppWatcher extends Timer {
    private final Context context;
    private OnFinishListener listener;

    public AppWatcher(Context c) {
        this.context = c;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void startWatching() {
        // The fields below live in the anonymous task, so they carry state from one tick to the
        // next.
        scheduleAtFixedRate(new TimerTask() {
            // Process name of the first newly seen foreground app; stays null until one appears.
            String detector = null;
            // Counts ticks; at 2000 ms per tick, 150 ticks is about 300 seconds before the task
            // stops if nothing was detected.
            int timer = 0;
            List<String> oldList = new ArrayList<>();

            public void run() {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
                List<String> processNames = new ArrayList<>();
                if (appProcessInfos != null) {
                    for (RunningAppProcessInfo info : appProcessInfos) {
                        if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            processNames.add(info.processName);
                    }
                }
                Log.d(toString(), " processNames.size() : " + processNames.size());
                // An empty snapshot, including a null list from the system, cancels the task, but
                // the rest of this tick still runs.
                if (processNames.size() == 0)
                    cancel();
                if (oldList.size() == 0) {
                    oldList = processNames;
                } else {
                    // Once a process is tracked, its absence from the foreground snapshot counts
                    // as it having finished.
                    if (detector != null) {
                        if (!processNames.contains(detector)) {
                            Log.d(toString(), "detector : " + detector);
                            if (listener != null) {
                                listener.finish();
                            }
                            cancel();
                        }
                    } else if (timer >= 150) {
                        Log.d(toString(), "exit : " + detector);
                        cancel();
                    }

                    //only look for a newly started app while this app is not in the foreground
                    if (!processNames.contains(context.getPackageName())) {
                        for (String processName : processNames) {
                            if (!oldList.contains(processName)) {
                                Log.d(toString(), "appname : " + processName);
                                if (detector == null) {
                                    detector = processName;
                                }
                                // Rebases the baseline on the current snapshot so the same process
                                // is not reported again.
                                oldList = processNames;
                            }
                        }
                    }
                }
                timer++;
            }
        }, 0L, 2000L);
    }

    public interface OnFinishListener {
        void finish();
    }
}
