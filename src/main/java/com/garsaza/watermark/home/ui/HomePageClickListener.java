/*
 * Routes clicks from home page views to HomePageFragment.onViewClicked. Every action value,
 * including unlisted ones, makes that same call, so the fragment tells controls apart only by the
 * clicked view.
 */
package com.garsaza.watermark.home.ui;

import android.view.View;

public final class HomePageClickListener implements View.OnClickListener {
	public final int action;
	public final HomePageFragment fragment;

	public HomePageClickListener(HomePageFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		int i = this.action;
		HomePageFragment fragment = this.fragment;
		switch (i) {
			case 0:
				fragment.onViewClicked(view);
				break;
			case 1:
				fragment.onViewClicked(view);
				break;
			case 2:
				fragment.onViewClicked(view);
				break;

			default:
				fragment.onViewClicked(view);
				break;
		}
	}
}
