/*
 * Builds a non-cancelable alert dialog from custom content and title layouts, titled with the app
 * name and the pro label in parentheses; both buttons only dismiss it.
 */
package com.calvovex.batterysave.international;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ShowProDialog extends AlertDialog implements View.OnClickListener{
	private Button ok;
	private Button cancel;
	private TextView title;
	private Context context;
	/**
	 * This constructor applies only the theme; it inflates no views and wires no buttons.
	 */
	public ShowProDialog(Context context, int theme) {
		super(context, theme);
	}
	public ShowProDialog(Context context){
		super(context);
		this.context = context;
		this.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.showpro_dialog, null);
		WindowManager wm = getWindow().getWindowManager();
		// The minimum size is half the display height and 70% of its width, e.g. a 1920×1080
		// display gives at least 960 by 756 pixels.
		int height = (int) (wm.getDefaultDisplay().getHeight()*0.5f);
		int width = (int) (wm.getDefaultDisplay().getWidth()*0.7f);
		v.setMinimumHeight(height);
		v.setMinimumWidth(width);
		setView(v);
		View view1 = LayoutInflater.from(context).inflate(R.layout.showpro_dialog_title, null);
		setCustomTitle(view1);
		title = (TextView) view1.findViewById(R.id.tv_title);
		title.setText(context.getText(R.string.app_name)+"("+context.getText(R.string.pro)+")");
		ok = (Button) v.findViewById(R.id.btn_ok);
		cancel = (Button) v.findViewById(R.id.btn_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_ok){
			this.dismiss();
		}else if(v.getId()==R.id.btn_cancel){
			this.dismiss();
		}
	}
}
