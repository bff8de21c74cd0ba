/*
 * Fetches the current FCM registration token asynchronously, saves it with StorageHelper and then
 * hands it to the optional callback; on failure it only logs, so the callback is never called.
 */
package cz.sw.upis.upisand;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import cz.sw.upis.upisand.model.StorageHelper;

public class PushHelper {
    public static void register(final Context context, final RegistrationCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("MAIN", "getInstanceId failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            Log.w("MAIN", "new token received");

            // Stored before the callback runs, so the callback can read it back from storage.
            StorageHelper.setFcmRegKey(context, token);

            if (callback != null) {
                callback.onTokenReceived(token);
            }
        });
    }

    public interface RegistrationCallback {
        void onTokenReceived(String token);
    }
}
