/*
 * Inflates getLayoutId once, keeps the result in rootView and calls initView only on that first
 * inflation. Later onCreateView calls return the same view, so state held in those views survives
 * the fragment's view being recreated.
 */
package com.garsaza.watermark.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract int getLayoutId();

    public abstract void initView();
    public View rootView;

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused; on reuse it is detached from its old parent
        if (this.rootView == null) {
            // A null parent means the layout root's params are not resolved against the container.
            this.rootView = inflater.inflate(getLayoutId(), (ViewGroup) null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
