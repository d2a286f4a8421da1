/*
 * Lets the user search vehicle models by keyword and returns the chosen model's detail as the
 * activity result. Typing restarts a one-second delay, clears earlier results and cancels searches
 * still running. The first page of a search then loads through a load-more wrapper whose footer
 * requests later pages as it comes into view. All pages append to one list that backs the plain
 * adapter, and the wrapper shows that list. Attaching the plain adapter or the wrapper hides or
 * shows the footer.
 */
package com.cysarex.ichebao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dt.pandora.toolkit.ToastUtil;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.InsuranceVehicleModelSearchPage;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.utils.RxUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 选择车型
 */
public class InsuranceVehicleModelActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Sent as the page size and also used to decide the end. With a total of 45, page 2 gives 2 ×
     * 20 = 40 < 45, so more follow; page 3 gives 60 ≥ 45, so loading stops.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The plain row adapter. Attaching it alone hides the footer.
     */
    private CommonAdapter<InsuranceVehicleModelSearchPage.ModelItem> mAdapter;

    /**
     * Wraps mAdapter and adds the footer row after the last item.
     */
    private LoadMoreWrapper<InsuranceVehicleModelSearchPage.ModelItem> mLoadMoreWrapper;

    ProgressBar loadMoreProgress;
    TextView loadMoreText;

    /**
     * Backing list of mAdapter, so rows keep the same index in the list and in the adapter. That
     * lets onItemClick index it by position.
     */
    private List<InsuranceVehicleModelSearchPage.ModelItem> mDataList;

    /**
     * Page of the latest request. The delayed search resets it to 1, and each load-more request
     * increments it before asking.
     */
    private int pageNo = 1;

    @BindView(R.id.et_msg_search) EditText mKeyView;
    @BindView(R.id.id_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.bar_title) TextView mTitle;

    /**
     * Holds every running request. Clearing it unsubscribes them, so a late answer for an old
     * keyword cannot append to the new list.
     */
    CompositeSubscription subscription;

    @OnClick(R.id.bar_left)
    void onBack() {
        finish();
    }

    @OnTextChanged(R.id.et_msg_search)
    void onSearchChanged(CharSequence s) {
        // Debounce: each change drops the pending search and schedules a new one, so the search
        // runs 1000 ms after the last keystroke.
        handler.removeCallbacks(mSearchRunnable);
        handler.postDelayed(mSearchRunnable, 1000);

        // Each keystroke cancels the searches still running, clears results and swaps in the plain
        // adapter, which hides the load-more footer until the next search starts.
        subscription.clear();
        mDataList.clear();
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created during activity construction on the main thread, so the delayed search runs there
     * and can touch views.
     */
    Handler handler = new Handler();
    Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is read when the delay ends, not when it was typed. An empty box starts
            // nothing and leaves the cleared list empty.
            String key = mKeyView.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                pageNo = 1;
                searchModel(key, pageNo);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_vehicle_model);
        ButterKnife.bind(this);

        mTitle.setText(R.string.vehicle_model_select);
        subscription = new CompositeSubscription();
        initView();
        // This must follow initView because the wrapper wraps mAdapter. The next line then
        // attaches the plain adapter so no footer shows before the first search.
        initLoadMoreWrapper(mAdapter);
        recyclerView.setAdapter(mAdapter);

        // A keyword passed in the intent goes into the search box, which starts its search.
        String key = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            mKeyView.setText(key);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending search keeps it from running after the activity is gone.
        handler.removeCallbacks(mSearchRunnable);
        RxUtil.unsubscribe(subscription);
    }

    private void initView() {
        mDataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter = new CommonAdapter<InsuranceVehicleModelSearchPage.ModelItem>(this, R.layout.model_child_item, mDataList) {
            @Override
            protected void convert(ViewHolder holder, InsuranceVehicleModelSearchPage.ModelItem model, int position) {
                // Each row shows its model and configuration from the item's detail.
                holder.setText(R.id.name, model.detail.getModel());

                holder.setText(R.id.config, model.detail.getConfig());

            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initLoadMoreWrapper(RecyclerView.Adapter adapter) {
        mLoadMoreWrapper = new LoadMoreWrapper<>(adapter);
        View view = LayoutInflater.from(this).inflate(R.layout.load_more, recyclerView, false);
        // The footer's spinner and label are kept so setLoadMoreState can change them later.
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) view.findViewById(R.id.load_more_text);

        mLoadMoreWrapper.setLoadMoreView(view);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The footer of an empty list is bound while its first page is still on the way;
                // only a list with rows asks for the next page.
                if (mDataList.isEmpty()) return;
                searchModel(mKeyView.getText().toString(), ++pageNo);
            }
        });
        recyclerView.setAdapter(mLoadMoreWrapper);
    }


    private void searchModel(String key, int page) {
        // An empty keyword sends no request, whatever the page.
        if (TextUtils.isEmpty(key)) return;
        if (page == 1) {
            // A first page attaches the wrapper so the footer appears showing that it is loading.
            recyclerView.setAdapter(mLoadMoreWrapper);
            setLoadMoreState(true);
        }
        Subscriber<InsuranceVehicleModelSearchPage> subscriber = new Subscriber<InsuranceVehicleModelSearchPage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The footer is not reset here, so after a failure it still reads as loading.
                ToastUtil.getInstance().showShortToast(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(InsuranceVehicleModelSearchPage modelPage) {
                if (modelPage == null) {
                    return;
                }
                if (modelPage.list != null && !modelPage.list.isEmpty()) {
                    // New rows are appended after earlier pages. The wrapper is the attached
                    // adapter, so it is the one notified.
                    mDataList.addAll(modelPage.list);
                    mLoadMoreWrapper.notifyDataSetChanged();
                }
                if (modelPage.pageNo * PAGE_SIZE >= modelPage.total) {
                    // Once the returned page reaches the total, the footer changes to its end text
                    // and shows no spinner.
                    setLoadMoreState(false);
                } else {
                    setLoadMoreState(true);
                }
            }
        };
        subscription.add(subscriber);
        InsuranceServer.getInstance().searchModel(subscriber, key, page, PAGE_SIZE);
    }

    private void setLoadMoreState(boolean doing) {
        if (doing) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText("正在加载...");
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText("没有更多车型了");
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The footer sits after every row, so any row position is a valid index into mDataList.
        InsuranceVehicleModelSearchPage.ModelItem model = mDataList.get(position);
        Intent intent = new Intent();
        // The caller gets the picked model's detail under "model" with RESULT_OK.
        intent.putExtra("model", model.detail);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}
