/*
 * Connects ViolationActivity to its layout. It looks up the title, list and no-data views, and
 * wires the more view and bar left to more and back through debounced listeners. unbind clears
 * those fields and listeners once and throws IllegalStateException on a second call.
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

public class ViolationActivity_ViewBinding implements Unbinder {
    private ViolationActivity target;

    /**
     * Views that carry listeners, kept so unbind can detach them. The more view is also stored in
     * the activity's moreView.
     */
    private View view2131296914;
    private View view2131296315;

    @UiThread
    public ViolationActivity_ViewBinding(ViolationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViolationActivity_ViewBinding(final ViolationActivity target, View source) {
        this.target = target;

        View view;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'titleTv'", TextView.class);
        target.violationLv = Utils.findRequiredViewAsType(source, R.id.lv_violation, "field 'violationLv'", ListView.class);
        target.noDatTv = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'noDatTv'", TextView.class);
        // One View serves as both the moreView field and the click target, so hiding moreView also
        // hides what triggers more.
        view = Utils.findRequiredView(source, R.id.view_more, "field 'moreView' and method 'more'");
        target.moreView = view;
        view2131296914 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.more();
            }
        });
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
        // Taking and nulling target first lets the guard catch a repeated unbind before anything
        // else is touched.
        ViolationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.violationLv = null;
        target.noDatTv = null;
        target.moreView = null;

        view2131296914.setOnClickListener(null);
        view2131296914 = null;
        view2131296315.setOnClickListener(null);
        view2131296315 = null;
    }
}
