// Stands in for the ZXing scanner library's IntentIntegrator: asks the host's scanner
// through the action "zxing.SCAN" and reads the scanned text from the extra "SCAN_RESULT".
package zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import zxing.config.ZXingLibConfig;

public final class IntentIntegrator {
    public static final String ACTION = "zxing.SCAN";
    public static final String RESULT = "SCAN_RESULT";

    public static void initiateScan(Activity activity, String formats, String characterSet, ZXingLibConfig config,
                                    int width, int height, int requestCode) {
        Intent intent = new Intent(ACTION)
                .putExtra("SCAN_FORMATS", formats)
                .putExtra("HEADER", config.header)
                .putExtra("USE_FRONT_LIGHT", config.useFrontLight)
                .putExtra("SCAN_WIDTH", width)
                .putExtra("SCAN_HEIGHT", height);
        activity.startActivityForResult(intent, requestCode);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        String contents = intent == null ? null : intent.getStringExtra(RESULT);
        return resultCode == Activity.RESULT_OK && contents != null ? new IntentResult(contents) : null;
    }
}
