/*
 * Connects the six views of a TripListAdapter.ViewHolder and sends clicks on its card to the
 * holder's onViewClicked. The card view is kept in boundCardView so unbind can detach the listener
 * later. unbind nulls the binder's target first, so a repeated call throws instead of clearing
 * twice.
 */
package com.cysarex.ichebao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class TripListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TripListAdapter.ViewHolder target;

  /**
   * Kept only so unbind can remove the click listener set below; the holder's own mCardView field
   * is nulled separately.
   */
  private View boundCardView;

  @UiThread
  public TripListAdapter$ViewHolder_ViewBinding(final TripListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvMileage = Utils.findRequiredViewAsType(source, R.id.tv_mileage, "field 'mTvMileage'", TextView.class);
    target.mTextView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'mTextView3'", TextView.class);
    target.mTvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'mTvStartAddress'", TextView.class);
    target.mTvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'mTvEndAddress'", TextView.class);
    // The card is first found as a plain View because one reference serves both the CardView field
    // cast and the click listener.
    view = Utils.findRequiredView(source, R.id.card_view, "field 'mCardView' and method 'onViewClicked'");
    target.mCardView = Utils.castView(view, R.id.card_view, "field 'mCardView'", CardView.class);
    boundCardView = view;
    // The debouncing listener filters quick repeated taps, so they do not each call onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDate = null;
    target.mTvMileage = null;
    target.mTextView3 = null;
    target.mTvStartAddress = null;
    target.mTvEndAddress = null;
    target.mCardView = null;

    // Detaching the listener drops the anonymous listener's reference to target, so the view no
    // longer keeps the holder reachable.
    boundCardView.setOnClickListener(null);
    boundCardView = null;
  }
}
