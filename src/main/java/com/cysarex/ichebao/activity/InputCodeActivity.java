/*
 * Takes a device serial and hardware id typed by the user and closes with RESULT_OK and a "result"
 * extra that joins them with a newline. Leaving by the back button sets no result.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarex.ichebao.R;

/**
 * Typed-in device code, for when the QR label cannot be scanned. Returns the "result" extra in the
 * scanner's form, "SN\nHWID".
 */
public class InputCodeActivity extends BaseActivity {
    private EditText mSnView;
    private EditText mHwIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.input_device_code);
        mSnView = (EditText) findViewById(R.id.et_sn);
        mHwIdView = (EditText) findViewById(R.id.et_hw_id);
        findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void onConfirm() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String sn = mSnView.getText().toString().trim();
        String hwId = mHwIdView.getText().toString().trim();
        // If either value is empty, the screen stays open and shows a tip.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(hwId)) {
            showTip(R.string.input_device_code_empty);
            return;
        }
        Intent intent = new Intent();
        // For example, serial "A1" and hardware id "B2" give "A1\nB2".
        intent.putExtra("result", sn + "\n" + hwId);
        setResult(RESULT_OK, intent);
        // The caller decides what to do with the code; this screen only checks that both parts are
        // present.
        finish();
    }
}
