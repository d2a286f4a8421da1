/*
 * Base for the pages of the insurance form flow hosted by InsuranceActivity. Each subclass
 * supplies a title, next and previous page handlers, and autoFill and saveForm to move data
 * between its views and the form held by the activity. saveForm runs on every onStop, and autoFill
 * runs whenever onMoveToSelf is called. Dialog, loading and centred toast helpers are shared by
 * all pages.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.InsuranceActivity;
import com.cysarex.ichebao.model.InsuranceForm;

import timber.log.Timber;

public abstract class BaseInsuranceFragment extends BaseFragment {
    private MaterialDialog loadingDialog;

    @Override
    public void onStop() {
        Timber.i("onStop");
        // Writes the page into the form before the fragment stops, before super runs, so its input
        // is kept when the user leaves the page.
        saveForm();
        super.onStop();
    }

    public abstract void onNextPageClicked();
    public abstract void onLastPageClicked();

    public void onMoveToSelf() {
        autoFill();
    }


    public InsuranceActivity getInsuranceActivity() {
        // Precondition: the host must be an InsuranceActivity, or this cast throws
        // ClassCastException.
        return (InsuranceActivity) getActivity();
    }

    public InsuranceForm getForm() {
        // Reads through the activity, so every page works on the form the activity currently
        // holds.
        return getInsuranceActivity().getForm();
    }

    public abstract String getTitle();
    public abstract void autoFill();
    public abstract void saveForm();

    public void showTip(CharSequence content) {
        new MaterialDialog.Builder(getActivity())
                .content(content)
                .positiveText(R.string.confirm)
                .show();
    }

    @Override
    public void showTip(@StringRes int id) {
        showTip(getString(id));
    }

    public void showLoading(boolean enable) {
        if (enable) {
            // Calls should pair true with false. A second true replaces the stored dialog
            // reference, and false dismisses only the latest one.
            loadingDialog = new MaterialDialog.Builder(getActivity()).
                    content("请稍候...").progress(true, 0).show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void toastTip(String tip) {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, and the toast is then skipped instead
        // of failing.
        if (activity == null) {
            return;
        }
        Toast toast  = Toast.makeText(activity, tip, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void toastTip(@StringRes int id) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast toast  = Toast.makeText(activity, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
