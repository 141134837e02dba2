package app.dorrelix;

import com.belvilia.tv.MainActivity;

/** Asks the activity for the microphone; the answer reaches the page through onRequestPermissionsResult. */
public final class MicrophonePermissionTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MicrophonePermissionTask(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestMicrophonePermission(new NoOpBooleanCallback());
    }
}
