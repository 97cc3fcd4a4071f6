/*
 * Stateless helpers: an email check against Android's address pattern, dp-to-pixel conversion, a
 * pregnancy status mapped to a list index, and a test for a Bluetooth adapter.
 */
package com.daltalix.tenstherapy.util;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Patterns;

public class DensityUtil {

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int dip2px(Context context, int dp) {
        // Adds 0.5 before truncating, which rounds: 10 dp at density 1.5 gives 15, and 1 dp at
        // 2.625 gives 3.
        return (int) (dp2px(context, dp) + 0.5F);
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * pregnancy_state lists not pregnant (any status but 1 and 2), pregnant (1), had a baby (2).
     */
    public static int toStateIndex(int pregnancyStatus) {
        // A status of 3 or -1 maps to 0.
        return pregnancyStatus == 1 || pregnancyStatus == 2 ? pregnancyStatus : 0;
    }

    public static boolean isBluetoothSupported(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // False both when there is no Bluetooth service and when the service has no adapter.
        return manager != null && manager.getAdapter() != null;
    }
}
