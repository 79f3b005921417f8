/*
 * Launches the app against AppRun's server and prints the label of every cell in each GridView of
 * Home's view tree; it asserts nothing.
 */
package com.jalvonex.oularapp;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;

/**
 * The start: runs the app against the replacement server and prints what Home shows.
 * mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		AppRun run = new AppRun();
		try {
			Home home = run.launch();
			System.out.println("Home shows:");
			print(home.getWindow().getDecorView());
		} finally {
			run.stop();
		}
	}

	/**
	 * Walks the tree depth first. A GridView with an adapter prints one line per cell, each built
	 * fresh through getView, and its own children are not walked. Views that are neither a
	 * GridView nor a ViewGroup are skipped.
	 */
	private void print(View view) {
		if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
			GridView grid = (GridView) view;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				System.out.println("  " + ((TextView) cell.findViewById(R.id.textView_ItemText)).getText());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
