/*
 * Routes clicks from the mine page's views back to MinePageFragment.onViewClicked, passing the
 * clicked view through unchanged.
 */
package com.garsaza.watermark.home.ui;

import android.view.View;

public final class MinePageClickListener implements View.OnClickListener {
	public final int action;
	public final MinePageFragment fragment;
	public MinePageClickListener(MinePageFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		int i = this.action;
		MinePageFragment fragment = this.fragment;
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
			case 3:
				fragment.onViewClicked(view);
				break;
			case 4:
				fragment.onViewClicked(view);
				break;
			case 5:
				fragment.onViewClicked(view);
				break;
			case 6:
				fragment.onViewClicked(view);
				break;
			case 7:
				fragment.onViewClicked(view);
				break;
			case 8:
				fragment.onViewClicked(view);
				break;
			case 9:
				fragment.onViewClicked(view);
				break;
			default:
				fragment.onViewClicked(view);
				break;
		}
	}

}
