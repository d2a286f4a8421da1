/*
 * Holds the title bar's views for data binding: the left, right and title texts and the toolbar,
 * each set once in the constructor.
 */
package com.cysarex.ichebao.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Binding for the title_bar layout: the toolbar and its left, right and title texts. It is only
 * reached as the included title of other layouts, so it has no inflate or bind of its own.
 */
public abstract class TitleBarBinding extends ViewDataBinding {
  @NonNull
  public final TextView barLeft;

  @NonNull
  public final TextView barRight;

  @NonNull
  public final TextView barTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The concrete binding built from the layout passes the views in, after the base class records
   * the root view and its count of observed fields.
   */
  protected TitleBarBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView barLeft, TextView barRight, TextView barTitle, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barLeft = barLeft;
    this.barRight = barRight;
    this.barTitle = barTitle;
    this.toolbar = toolbar;
  }
}
