/*
 * Connects a MainActivity to the views in its layout and later disconnects them. The constructor
 * looks up each required view by id under a root view, stores it in the activity's fields and
 * attaches debounced click listeners that call the activity's handlers. Views that carry a
 * listener are also kept in this binder's own fields, because several tab buttons have no activity
 * field and unbind needs them to detach the listeners. unbind clears the activity's fields and the
 * listeners, and may run only once per binder.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.view.CustomViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards, which is how a second unbind is
   * detected.
   */
  private MainActivity target;

  /**
   * Each view that got a click listener, kept only so unbind can remove that listener.
   */
  private View barLeftView;
  private View barRightView;
  private View tabMainView;
  private View tabTripView;
  private View tabCameraView;
  private View tabInsuranceView;
  private View tabMyView;
  private View tabQrScanView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set with
    // setContentView or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
    // One lookup serves both the barLeftText field and the onLeftButton listener, so the same View
    // object ends up in both places.
    view = Utils.findRequiredView(source, R.id.bar_left, "field 'barLeftText' and method 'onLeftButton'");
    target.barLeftText = Utils.castView(view, R.id.bar_left, "field 'barLeftText'", TextView.class);
    barLeftView = view;
    // The debouncing listener ignores further clicks until the current one has finished
    // dispatching, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftButton();
      }
    });
    target.barTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'barTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bar_right, "field 'barRightText' and method 'onRightButton'");
    target.barRightText = Utils.castView(view, R.id.bar_right, "field 'barRightText'", TextView.class);
    barRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightButton();
      }
    });
    // The radio buttons' own click listeners below handle tab switching; the group itself gets no
    // listener here.
    target.tabGroup = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tab_main, "field 'tabMain' and method 'onTabClick'");
    target.tabMain = Utils.castView(view, R.id.tab_main, "field 'tabMain'", RadioButton.class);
    tabMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to RadioButton; five tab buttons share onTabClick, so
        // that method tells them apart only by the button passed in.
        target.onTabClick(Utils.castParam(p0, "doClick", 0, "onTabClick", 0, RadioButton.class));
      }
    });
    target.circleShadow = Utils.findRequiredView(source, R.id.circle_shadow, "field 'circleShadow'");
    // tab_trip, tab_camera, tab_insurance and tab_my get a listener but no activity field.
    view = Utils.findRequiredView(source, R.id.tab_trip, "method 'onTabClick'");
    tabTripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(Utils.castParam(p0, "doClick", 0, "onTabClick", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_camera, "method 'onTabClick'");
    tabCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(Utils.castParam(p0, "doClick", 0, "onTabClick", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_insurance, "method 'onTabClick'");
    tabInsuranceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(Utils.castParam(p0, "doClick", 0, "onTabClick", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_my, "method 'onTabClick'");
    tabMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(Utils.castParam(p0, "doClick", 0, "onTabClick", 0, RadioButton.class));
      }
    });
    // The QR scan tab calls onCameraScan, not onTabClick.
    view = Utils.findRequiredView(source, R.id.tab_qr_scan, "method 'onCameraScan'");
    tabQrScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Reading and clearing target first makes a second unbind throw instead of touching
    // already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.barLeftText = null;
    target.barTitle = null;
    target.barRightText = null;
    target.tabGroup = null;
    target.tabMain = null;
    target.circleShadow = null;

    // Removing listeners drops the anonymous classes that capture the activity, so the views no
    // longer hold it.
    barLeftView.setOnClickListener(null);
    barLeftView = null;
    barRightView.setOnClickListener(null);
    barRightView = null;
    tabMainView.setOnClickListener(null);
    tabMainView = null;
    tabTripView.setOnClickListener(null);
    tabTripView = null;
    tabCameraView.setOnClickListener(null);
    tabCameraView = null;
    tabInsuranceView.setOnClickListener(null);
    tabInsuranceView = null;
    tabMyView.setOnClickListener(null);
    tabMyView = null;
    tabQrScanView.setOnClickListener(null);
    tabQrScanView = null;
  }
}
