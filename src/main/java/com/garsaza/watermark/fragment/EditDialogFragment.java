/*
 * Provides a base fragment that slides in from the bottom and slides back out before removing
 * itself. Both onAttach overloads record the host activity that dismiss depends on; dismiss plays
 * the exit animation and, once it ends, runs the onDestroyed hook and then asks MainActivity to
 * remove the fragment.
 */
package com.garsaza.watermark.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseFragment;

public abstract class EditDialogFragment extends BaseFragment {

    public Activity hostActivity;

    public boolean hasSelect(){
       return true;
    }

    @Override
    public final void initView() {
        // A clickable root consumes touches, so taps on the panel do not fall through to views
        // underneath it.
        rootView.setClickable(true);
    }

    public void onDestroyed() {

    }

    /**
     * Does nothing when the host is not a MainActivity, leaving the fragment on screen.
     */
    public void dismiss() {
        if (hostActivity instanceof MainActivity) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The subclass cleanup hook runs first, then the fragment is removed.
                    onDestroyed();
                    ((MainActivity) hostActivity).removeFragment(EditDialogFragment.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(animation);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only entry gets a custom animation; exit returns null because dismiss animates the root
        // view itself before removal.
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottom_into);
        }
        return null;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }
}
