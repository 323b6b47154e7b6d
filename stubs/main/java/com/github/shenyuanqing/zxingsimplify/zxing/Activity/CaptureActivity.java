// Stand-in for the barcode scanner library (not served by any registry). The scanner is the device's camera,
// which this host has not: the screen closes at once as cancelled. A real scan answers RESULT_OK with the
// extras "barCode" (the text) and "format" (the barcode format).
package com.github.shenyuanqing.zxingsimplify.zxing.Activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always cancelled; the real screen scans with the camera first.
        setResult(RESULT_CANCELED);
        finish();
    }
}
