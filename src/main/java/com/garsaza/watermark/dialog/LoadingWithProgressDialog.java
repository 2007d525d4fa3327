/*
 * Centered popup built from dialog_progress that shows a percentage label next to a ProgressView.
 * setProgress() updates both, but only after onCreate() has looked them up.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.dialog.view.ProgressView;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class LoadingWithProgressDialog extends CenterPopupView {
    private TextView progressTv;
    private ProgressView progressView;

    public LoadingWithProgressDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public final void onCreate() {
        progressTv = findViewById(R.id.progress_tv);
        progressView = findViewById(R.id.down_progress_v);
    }

    /**
     * Ignored until onCreate() has looked up the views. The value is not clamped: 42 shows "42%".
     */
    public void setProgress(int progress) {
        // Both fields are set together in onCreate(), so checking progressTv alone also gates the
        // ProgressView.
        if(progressTv !=null) {
            progressTv.setText(progress + "%");
            progressView.setProgress(progress);
        }
    }
}
