// Stand-in for the zxing Android client's CaptureActivity: a scanner screen with no camera. A decoded
// text is handed to handleDecode, which returns it to the caller as the scanner does: RESULT_OK with
// the text in the "result" extra, then the screen closes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void handleDecode(String text) {
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
