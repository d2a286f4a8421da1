/*
 * Adapts a ZXing CaptureActivity into a pay-by-scan screen: it sets a custom layout, binds its
 * views and styles them with a black toolbar and status bar, a white title and back arrow, and a
 * tip line in the viewfinder. A button opens MyQrCodeAct and closes the scanner, and the back
 * button closes it.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.utils.DrawableUtil;

public class QrcodeScanActivity extends CaptureActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bar_title)
    TextView titleView;
    @BindView(R.id.bar_left)
    TextView titleLeft;
    @BindView(R.id.viewfinder_view)
    ViewfinderView finderView;
    @OnClick(R.id.btn_my_qrcode)
    void onMyCode() {
        startActivity(new Intent(this, MyQrCodeAct.class));
        // The scanner finishes, so going back from the QR code screen does not return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        // Binding must follow setContentView so the bound views exist.
        ButterKnife.bind(this);
        // setStatusBarColor exists only from API 21 (Lollipop); older devices keep the default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }
        // ARGB colours: 0xff000000 is opaque black, 0xffffffff opaque white.
        toolbar.setBackgroundColor(0xff000000);
        titleView.setText(R.string.pay_for_order);
        titleView.setTextColor(0xffffffff);

        // The back arrow is tinted white to stay visible on the black toolbar.
        Drawable drawable = DrawableUtil.
                getDrawableHintColorInt(this, R.mipmap.ic_arrow_left, 0xffffffff);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        finderView.setTipString("对准商家二维码，扫码支付");
    }

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }


}
