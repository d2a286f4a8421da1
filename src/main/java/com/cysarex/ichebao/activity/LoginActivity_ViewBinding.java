/*
 * Connects LoginActivity's annotated fields and handlers to the views in its layout. The
 * constructor looks up each required view by id, casts it, and stores it into the activity's
 * field. It then attaches text watchers and debounced click listeners that call the matching
 * activity method. The listener-bearing views are kept here so unbind can detach every listener
 * and null every field, after which the binding cannot be used again.
 */
package com.cysarex.ichebao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysarex.ichebao.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; this doubles as the already-unbound marker.
   */
  private LoginActivity target;

  /**
   * Each view that carries a listener is kept so unbind can remove exactly the listener added
   * here.
   */
  private View view2131296450;
  private TextWatcher view2131296450TextWatcher;
  private View view2131296451;
  private TextWatcher view2131296451TextWatcher;
  private View view2131296315;
  private View view2131296336;
  private View view2131296865;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised if the id is missing or the view has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.et_login_code, "field 'mLoginCodeView' and method 'onCodeTextChanged'");
    target.mLoginCodeView = Utils.castView(view, R.id.et_login_code, "field 'mLoginCodeView'", EditText.class);
    view2131296450 = view;
    // Only onTextChanged is forwarded, matching the four-argument signature of onCodeTextChanged.
    view2131296450TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCodeTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296450TextWatcher);
    view = Utils.findRequiredView(source, R.id.et_login_mobile, "field 'mLoginMobileView' and method 'onMobileTextChanged'");
    target.mLoginMobileView = Utils.castView(view, R.id.et_login_mobile, "field 'mLoginMobileView'", EditText.class);
    view2131296451 = view;
    // Same forwarding pattern as the code field, calling onMobileTextChanged.
    view2131296451TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onMobileTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296451TextWatcher);
    // These two views have no handlers, so they are only looked up and cast, with no reference
    // kept here.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.bar_left, "field 'mBarLeft' and method 'onBack'");
    target.mBarLeft = Utils.castView(view, R.id.bar_left, "field 'mBarLeft'", TextView.class);
    view2131296315 = view;
    // The debouncing listener ignores a click that arrives while a previous click is still being
    // handled, which limits double taps on back, login and send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onLogin'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_send, "field 'mSendCodeView' and method 'onSendCode'");
    target.mSendCodeView = Utils.castView(view, R.id.tv_login_send, "field 'mSendCodeView'", TextView.class);
    view2131296865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call fails fast instead of clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity view fields are cleared so the activity no longer holds the views after unbinding.
    target.mLoginCodeView = null;
    target.mLoginMobileView = null;
    target.mTitle = null;
    target.mToolbar = null;
    target.mBarLeft = null;
    target.mBtnLogin = null;
    target.mSendCodeView = null;

    ((TextView) view2131296450).removeTextChangedListener(view2131296450TextWatcher);
    // The watcher is removed before the references are dropped, so later text edits no longer
    // reach the activity.
    view2131296450TextWatcher = null;
    view2131296450 = null;
    ((TextView) view2131296451).removeTextChangedListener(view2131296451TextWatcher);
    view2131296451TextWatcher = null;
    view2131296451 = null;
    // Setting a null listener detaches the click handlers on the back, login and send views.
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296865.setOnClickListener(null);
    view2131296865 = null;
  }
}
