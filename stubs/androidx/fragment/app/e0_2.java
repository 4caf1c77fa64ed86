// Stand-in for the minified AndroidX activity-result contract e0_2, one class for two contracts
// picked by its mode, as callers build it: e0_2(3) starts the given Intent for a result, which
// comes back as a c.a_2 holding the result code; e0_2(2) requests the given permission, which
// comes back as a Boolean (granted).
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class e0_2 {
    static final int REQUEST_PERMISSION = 2;
    static final int START_ACTIVITY_FOR_RESULT = 3;

    final int mode;

    public e0_2(int mode) {
        this.mode = mode;
    }

    void launch(Activity activity, int requestCode, Object input) {
        if (mode == REQUEST_PERMISSION) {
            activity.requestPermissions(new String[] {(String) input}, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }

    Object parseResult(int resultCode) {
        return new c.a_2(resultCode);
    }

    Object parsePermissionResult(int[] grantResults) {
        return grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
