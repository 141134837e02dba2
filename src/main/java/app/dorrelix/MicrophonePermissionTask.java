/*
 * Runnable that holds only the activity, so the activity's microphone permission request can be
 * handed off as a task and started later on whatever thread runs it.
 */
package app.dorrelix;

import com.belvilia.tv.MainActivity;

/** Asks the activity for the microphone; the answer reaches the page through onRequestPermissionsResult. */
public final class MicrophonePermissionTask implements Runnable {
    public final MainActivity activity;

    public MicrophonePermissionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestMicrophonePermission(new NoOpBooleanCallback());
    }
}
