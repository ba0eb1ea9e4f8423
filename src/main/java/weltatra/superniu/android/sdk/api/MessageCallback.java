/*
 * Receives every message ProgressHandler passes on, on that handler's thread.
 */
package weltatra.superniu.android.sdk.api;

import android.os.Message;

public interface MessageCallback {
    public void onMessage(Message msg);
}
