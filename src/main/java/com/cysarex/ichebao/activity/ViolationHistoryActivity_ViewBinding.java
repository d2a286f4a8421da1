/*
 * Connects ViolationHistoryActivity to its layout by finding the title, list and no-data views
 * under a root. Bar left clicks go through a debounced listener to back, and unbind releases all
 * of these once.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class ViolationHistoryActivity_ViewBinding implements Unbinder {
    private ViolationHistoryActivity target;

    /**
     * Only bar left has a listener, so this is the one view unbind must detach.
     */
    private View view2131296315;

    /**
     * Searches the window's decor view, so the ids must already be in the content set in onCreate
     * when binding runs.
     */
    @UiThread
    public ViolationHistoryActivity_ViewBinding(ViolationHistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViolationHistoryActivity_ViewBinding(final ViolationHistoryActivity target, View source) {
        this.target = target;

        View view;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleTv'", TextView.class);
        target.violationLv = Utils.findRequiredViewAsType(source, R.id.lv_violation, "field 'violationLv'", ListView.class);
        target.noDatTv = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'noDatTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bar_left, "method 'back'");
        view2131296315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });

    }

    @Override
    @CallSuper public void unbind() {
        // A null target means unbind already ran, and that case is reported with an exception
        // instead of being silently repeated.
        ViolationHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.violationLv = null;
        target.noDatTv = null;

        view2131296315.setOnClickListener(null);
        view2131296315 = null;
    }
}
