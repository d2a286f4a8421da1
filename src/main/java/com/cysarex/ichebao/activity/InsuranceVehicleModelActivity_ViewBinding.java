/*
 * Binds InsuranceVehicleModelActivity to its layout by hand. It looks up the search box, list and
 * title, stores them in the activity's fields, and attaches a text watcher and a back-button click
 * listener that call into the activity. unbind undoes all of it in one pass and refuses a second
 * call.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class InsuranceVehicleModelActivity_ViewBinding implements Unbinder {

    private InsuranceVehicleModelActivity target;

    private View searchView, backView;
    private TextWatcher searchTextWatcher;

    @UiThread
    public InsuranceVehicleModelActivity_ViewBinding(InsuranceVehicleModelActivity target) {
        // The window's decor view is used as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InsuranceVehicleModelActivity_ViewBinding(final InsuranceVehicleModelActivity target, View source) {
        this.target = target;

        targetBody(target, source);
    }

    private void targetBody(final InsuranceVehicleModelActivity target, View source) {
        // A missing view makes the lookup throw, and the quoted text names the field and method in
        // that error.
        searchView = Utils.findRequiredView(source, R.id.et_msg_search, "field 'mKeyView' and method 'onSearchChanged'");
        target.mKeyView = Utils.castView(searchView, R.id.et_msg_search, "field 'mKeyView'", EditText.class);

        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change is forwarded, including the setText of an intent keyword,
                // which is how that keyword starts a search.
                target.onSearchChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ((TextView) searchView).addTextChangedListener(searchTextWatcher);

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.id_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);

        backView = Utils.findRequiredView(source, R.id.bar_left, "method 'onBack'");
        // The debouncing listener keeps quick repeated taps from calling onBack more than once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InsuranceVehicleModelActivity target = this.target;
        if (target == null) {
            // Clearing the target first makes any later unbind hit this check.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        targetBody(target);
    }

    /**
     * Clears the fields and listeners set by the binding overload above, so the views no longer
     * call into the activity.
     */
    private void targetBody(InsuranceVehicleModelActivity target) {
        target.mKeyView = null;
        target.recyclerView = null;
        target.mTitle = null;

        ((TextView) searchView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchView = null;

        backView.setOnClickListener(null);
        backView = null;
    }

}
