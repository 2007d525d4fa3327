/*
 * Forwards clicks on the works page toolbar to one of WorksPageFragment's static entry points,
 * chosen by the action number given at construction.
 */
package com.garsaza.watermark.home.ui;

import android.view.View;

public final class WorksPageClickListener implements View.OnClickListener {
	public final int action;
	public final WorksPageFragment fragment;
	public WorksPageClickListener(WorksPageFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		int i = this.action;
		WorksPageFragment fragment = this.fragment;
		switch (i) {
			case 0:
				WorksPageFragment.onEditAllDeleteClick(fragment, view);
				break;
			case 1:
				WorksPageFragment.onDeleteCancelClick(fragment, view);
				break;
			case 2:
				WorksPageFragment.onDownloadListClick(fragment, view);
				break;
			// Any action other than 0, 1 or 2 lands here; the fragment passes 3 for the select-all
			// control.
			default:
				WorksPageFragment.onSelectAllClick(fragment, view);
				break;
		}
	}

}
