/*
 * Shows an insurance web page inside a WebCardView and keeps the bar title in step with the page's
 * title. The URL comes from user data, with the last known location and an optional city id added
 * as query parameters. The activity forwards resume, destroy and activity-result events to the web
 * card.
 */
package com.cysarex.ichebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.utils.StringUtil;
import com.cysarex.ichebao.view.WebCardView;

import java.util.Locale;

public class InsuranceEntryActivity extends BaseActivity implements WebCardView.OnPageLoadListener {

    @BindView(R.id.bar_title) TextView mTitle;
    WebCardView mWebCard;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_entry);
        ButterKnife.bind(this);

        mWebCard = new WebCardView(this, (ViewGroup) findViewById(R.id.web_container));
        mWebCard.setOnPageLoadListener(this);
        loadMainUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mWebCard is created in onCreate, so it is set by the time this runs.
        mWebCard.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards teardown if onCreate stopped before the web card was built.
        if (mWebCard != null) {
            mWebCard.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file chooser answers through here.
        if (mWebCard != null) {
            mWebCard.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadMainUrl() {
        String url = UserData.getInstance().getInsuranceUrl();
        // With no stored URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            double lat = UserData.getInstance().getLastLat();
            double lon = UserData.getInstance().getLastLng();

            // Locale.US keeps a dot as the decimal separator, and six decimals are always written,
            // so latitude 39.9 becomes "latitude=39.900000".
            url += String.format(Locale.US, "?latitude=%.6f&longitude=%.6f", lat, lon);
            String cityCode = UserData.getInstance().getCityId();
            if (!TextUtils.isEmpty(cityCode)) {
                url += "&cityId=" + cityCode;
            }
            mWebCard.loadUrl(url);
        }
    }

    @Override
    public void onLoadFinished(String url, String title) {
        mTitle.setText(title == null ? "" : title);
    }

    @Override
    public void onLoadError(String url) {

    }

    @Override
    public void onReceiveTitle(String url, String title) {
        // A title that is itself a URL, as reported before the page sets its own title, is shown
        // as empty.
        mTitle.setText(title == null || StringUtil.isUrl(title) ? "" : title);
    }
}
