/*
 * Lists the cleaned violations from a ViolationResponse that initData reads from a bundle under
 * the key violationResponse. The screen also has a back action and a no-data view for an empty
 * list.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.adapter.ViolationAdapter;
import com.cysarex.ichebao.model.Violation;
import com.cysarex.ichebao.model.ViolationResponse;

public class ViolationHistoryActivity extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleTv;
    @BindView(R.id.lv_violation)
    ListView violationLv;
    @BindView(R.id.tv_no_data)
    TextView noDatTv;

    private ListAdapter<Violation> violationListAdapter;

    private ViolationResponse violationResponse;

    @OnClick(R.id.bar_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_history);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Needs violationResponse to be set by initData beforehand. The adapter is built directly on
     * the cleaned list instead of being refreshed later.
     */
    private void initView() {
        titleTv.setText(R.string.title_violation_history);
        violationListAdapter = new ViolationAdapter(this, violationResponse.getCleanedViolations());
        violationLv.setAdapter(violationListAdapter);
        violationLv.setEmptyView(noDatTv);
    }

    @Override
    protected void initData(Bundle bundle) {
        // This key matches the extra that ViolationActivity.more puts.
        this.violationResponse = (ViolationResponse) bundle.getSerializable("violationResponse");
    }
}
