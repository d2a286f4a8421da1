/*
 * Gives pages a confirm-only dialog and short toasts. Each method returns quietly when the
 * fragment has no activity, e.g. when called after the fragment was detached.
 */
package com.cysarex.ichebao.fragment;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysarex.ichebao.R;

/**
 * Common base of the app's pages: a tip dialog and short toasts, skipped while detached.
 */
public class BaseFragment extends Fragment {

    public void showTip(@StringRes int id) {
        if (getActivity() == null) {
            return;
        }
        // The dialog has only the confirm button and is shown at once, and no handle is kept to
        // close it later.
        new MaterialDialog.Builder(getActivity())
                .content(id)
                .positiveText(R.string.confirm)
                .show();
    }

    public void toastTip(String tip) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    public void toastTip(@StringRes int id) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }
}
