/*
 * Shows an AlertDialog that cannot be cancelled by back or an outside touch, with a single message
 * line from the dialog_loading layout. setText stores the message and also writes it to the
 * TextView once onCreate has found that view, so text set before the first show is applied when
 * the layout is built.
 */
package com.cysarex.ichebao.view.ecall;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.cysarex.ichebao.R;

public class LoadingDialog extends AlertDialog {
	private TextView tips_loading_msg;
	private String message = null;

	public LoadingDialog(Context context) {
		super(context,R.style.DialogTheme);
		message = "";
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
	}

	public LoadingDialog(Context context, int theme,String msg) {
		super(context, theme);
		this.message = msg;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	public LoadingDialog(Context context, String msg) {
		super(context,R.style.DialogTheme);
		this.message = msg;
		message = "";
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
		tips_loading_msg.setText(message);
	}

	public void setText(String msg) {
		this.message = msg;
		// The view is null until onCreate runs; the stored message is applied there instead.
		if (tips_loading_msg != null) {
			tips_loading_msg.setText(message);
		}
	}

	public void setText(int msg){
		setText(getContext().getResources().getString(msg));
	}
	
	public void show(String text) {
		setText(text);
		super.show();
	}

	@Override
	public void show() {
		// Clears any message set earlier, so callers wanting text must use show(String).
		setText("");
		super.show();
	}
}
