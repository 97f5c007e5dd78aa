package com.dradenix.appinstaller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * Schedules a single-shot session timeout check. Every new schedule cancels
 * the pending one, so the check only fires after 30 minutes without a new
 * schedule. When it fires and the application process is still running with
 * one of the watched importance levels, the listener is notified.
 */
public final class ForegroundSessionMonitor {

    /**
     * Notified when the session has timed out.
     */
    public interface SessionTimeoutListener {
        void onTimeout();
    }

    /**
     * Session timeout timer task
     */
    public static Timer sessionTimer = null;

    /**
     * Schedules the session timeout check, replacing any pending one.
     *
     * @param context  context used to look up the running processes
     * @param listener notified when the session has timed out
     */
    public static synchronized void scheduleTimeoutCheck(
            final Context context, final SessionTimeoutListener listener) {
        // Is a timer already running? Cancel it and restart it
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        // Start a single-shot timer that fires after 30 minutes.
        if (sessionTimer == null) {
            // One static timer serves every caller, so a schedule from any activity cancels the
            // pending check started by any other.
            sessionTimer = new Timer();
            final Timer timer = sessionTimer;
            // The delay is 30 * 60 * 1000 = 1,800,000 ms.
            sessionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stop us from executing again by cancelling ourselves
                    // immediately, then
                    // nulling the reference so it can be GC'd, unless a newer timer holds it.
                    this.cancel();
                    synchronized (ForegroundSessionMonitor.class) {
                        if (sessionTimer == timer) {
                            sessionTimer = null;
                        }
                    }
                    try {
                        // get() blocks the timer thread until the process check returns. On
                        // interrupt or failure the error is only printed and no timeout is
                        // reported.
                        if (new ForegroundProcessCheckTask()
                                .execute(context).get()) {
                            // onTimeout runs on the timer thread, not on the UI thread.
                            listener.onTimeout();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        // Not much to do here. Just print the stack trace.
                        e.printStackTrace();
                    }
                }
            }, 30 * 60 * 1000);
        }
    }

    /**
     * Returns true if the process of the passed-in context is running with
     * importance foreground, top sleeping (its value before API 28) or background, false otherwise.
     */
    public static final class ForegroundProcessCheckTask extends
            AsyncTask<Context, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Context... contexts) {
            // The application context supplies the package name matched below.
            Context currentContext = contexts[0].getApplicationContext();
            final ActivityManager manager = (ActivityManager) currentContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager
                    .getRunningAppProcesses();
            boolean inForeground = false;
            // A null process list yields false.
            if (runningProcesses != null) {
                String packageName = currentContext.getPackageName();
                for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                    switch (runningProcess.importance) {
                        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28:
                        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                            // Only the process whose name equals the package name counts, and the
                            // first match returns true at once.
                            if (runningProcess.processName.equals(packageName)) {
                                inForeground = true;
                                return inForeground;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            return inForeground;
        }

    }
}
