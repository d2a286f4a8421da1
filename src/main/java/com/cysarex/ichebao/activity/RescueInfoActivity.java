/*
 * Shows the status history of one emergency case and polls the server every 5 s from the moment
 * the screen opens. init starts a loading dialog and the car animation, and the first poll result
 * or error dismisses the dialog. Each result list is reversed and handed to the adapter, which
 * styles row 0 as the latest status and the rest as history. onDestroy ends the polling
 * subscription and releases the car view manager.
 */
package com.cysarex.ichebao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.adapter.ListAdapter;
import com.cysarex.ichebao.service.ecall.CommonTransformer;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.view.ecall.CarViewManager;
import com.cysarex.ichebao.view.ecall.CaseStatusBean;
import com.cysarex.ichebao.view.ecall.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class RescueInfoActivity extends BaseActivity {
    @BindView(R.id.bar_title)
    TextView titleView;
    private ListView caseLv;
    private ListAdapter<CaseStatusBean> adapter;
    private LoadingDialog loadingDialog;
    private CarViewManager carViewManager;
    private String caseId;
    /**
     * Handle to the polling stream; unsubscribing it in onDestroy is what stops the 5 s requests.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_info);
        ButterKnife.bind(this);
        init();
        // Must run after init, because its subscriber uses the adapter and the dialog.
        interval();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        carViewManager.release();
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // Id that RescueActivity and RescueCaseListActivity pass under "caseId"; each poll sends
        // it.
        caseId = bundle.getString("caseId");
    }

    @OnClick(R.id.left_first_action)
    void onBack() {
        finish();
    }

    private void init() {
        titleView.setText("救援详情");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        carViewManager = new CarViewManager(findViewById(R.id.carView));
        carViewManager.startAnimation();
        caseLv = (ListView) findViewById(R.id.caseLv);
        View emptyTv = findViewById(R.id.emptyTv);
        caseLv.setEmptyView(emptyTv);
        caseLv.setAdapter(adapter = new ListAdapter<CaseStatusBean>(this, new ArrayList<CaseStatusBean>(), R.layout.item_case) {
            @Override
            protected void setItem(View itemView, final CaseStatusBean data, int position) {
                TextView statusTv = (TextView) itemView.findViewById(R.id.statusTv);
                statusTv.setText(data.receiptStatus);
                // Only position 0 gets the dark text and the latest-point icon; other rows get the
                // hint colour and the history icon.
                statusTv.setTextColor(getResources().getColor(position == 0 ? R.color.text_black : R.color.text_hint));
                ImageView pointIv = (ImageView) itemView.findViewById(R.id.casePointIv);
                pointIv.setImageResource(position == 0 ? R.mipmap.case_status_point_latest : R.mipmap.case_status_point_history);
            }
        });
    }

    private void interval() {
        Subscriber<KyxHttpResult<List<CaseStatusBean>>> subscriber = new Subscriber<KyxHttpResult<List<CaseStatusBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Once onError runs the subscriber gets no more results, so the list stops
                // updating.
                dismissLoading();
            }

            @Override
            public void onNext(KyxHttpResult<List<CaseStatusBean>> result) {
                // Runs on every result, but only the first one finds the dialog showing.
                dismissLoading();
                // Reverses in place: a server list A, B, C shows as C, B, A, with C styled as
                // latest.
                Collections.reverse(result.data);
                adapter.refresh(result.data);
            }
        };
        // Initial delay 0 sends the first request at once, then one every 5 s; flatMap does not
        // wait for a reply, so a slow one can overlap the next request.
        subscription = Observable.interval(0, 5, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<KyxHttpResult<List<CaseStatusBean>>>>() {
            @Override
            public Observable<KyxHttpResult<List<CaseStatusBean>>> call(Long aLong) {
                return EcallServer.getApiStore().getCaseStatusList(caseId);
            }
        }).compose(new CommonTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * The isShowing check turns repeated calls from every poll and the error path into no-ops once
     * the dialog is gone.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
