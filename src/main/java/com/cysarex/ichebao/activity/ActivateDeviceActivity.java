/*
 * Runs the QR scanner with this screen's layout, title and tip, and offers a button that opens the
 * typed-code screen instead. Whichever way the code is supplied, this screen closes with RESULT_OK
 * and a "result" extra in the same form, so its caller reads it in one way.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.cysarex.ichebao.R;

/**
 * Scans the QR label of a device, or hands over to InputCodeActivity to type it. Either way the
 * code comes back as the "result" extra, "SN\nHWID": the scanner returns the label's text as read.
 */
public class ActivateDeviceActivity extends CaptureActivity {
    /**
     * Marks the answer from the typed-code screen so onActivityResult can tell it apart from other
     * results.
     */
    private static final int REQUEST_INPUT_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_device);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.scan_device_code);
        ((ViewfinderView) findViewById(R.id.viewfinder_view)).setTipString("对准设备二维码，扫码激活");
        findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_input_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivateDeviceActivity.this, InputCodeActivity.class), REQUEST_INPUT_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input screen leaves the scanner open, so the user can still scan.
        if (requestCode == REQUEST_INPUT_CODE && resultCode == RESULT_OK) {
            // The input screen's intent is passed on unchanged, so its "result" extra reaches the
            // caller just as a scanned code would.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
