/*
 * Two-tab selector bound to views already in the activity's layout. Clicking a side swaps the
 * background drawable to the matching select_left or select_right image. It darkens that side's
 * text and greys the other, then calls the matching mSelectView callback.
 */
package com.jalvonex.oularapp.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;

public class SelectView implements View.OnClickListener {
	public LinearLayout linear_select_bg;
	public TextView tv_left, tv_right;
	public View ll;
	mSelectView select = null;

	public SelectView(Activity act, String content_left, String content_right,
			mSelectView select) {
		this.select = select;
		linear_select_bg = (LinearLayout) act.findViewById(R.id.ll_select);
		tv_left = (TextView) act.findViewById(R.id.select_btn_left);
		tv_right = (TextView) act.findViewById(R.id.select_btn_right);
		tv_left.setText(content_left);
		tv_right.setText(content_right);
		// Starts with the right label grey; no background is set until the first click.
		tv_right.setTextColor(0xff575757);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// A null right label hides that tab but keeps its space, since INVISIBLE still takes
		// layout room.
		if (content_right == null) {
			tv_right.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_btn_left:
			linear_select_bg.setBackgroundResource(R.drawable.select_left);
			tv_left.setTextColor(0xff000000);
			tv_right.setTextColor(0xff575757);
			select.leftClicked(tv_left);
			break;
		case R.id.select_btn_right:
			linear_select_bg.setBackgroundResource(R.drawable.select_right);
			tv_left.setTextColor(0xff575757);
			tv_right.setTextColor(0xff000000);
			select.rightClicked(tv_right);
			break;
		}
	}

	/**
	 * Receives the tapped TextView so the caller can read its label.
	 */
	public interface mSelectView {
		void leftClicked(TextView tv);

		void rightClicked(TextView tv);
	}
}
