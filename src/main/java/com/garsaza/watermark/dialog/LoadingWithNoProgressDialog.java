/*
 * Centered loading popup that shows a message and a percentage with a ProgressView, and can
 * dismiss itself after a delay. Settings are stored in fields first, and onCreate() then looks up
 * the views, applies the stored message and starts the timer when a delay is set. A main-looper
 * Handler holds the single pending dismiss Runnable. onDismiss() and onDetachedFromWindow() both
 * cancel that Runnable, and onDismiss() also notifies the optional listener.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.dialog.view.ProgressView;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class LoadingWithNoProgressDialog extends CenterPopupView {
    /**
     * Kept so a message set before onCreate() can be applied once the views exist.
     */
    private String message;
    private TextView progressTv;
    private ProgressView progressView;
    private TextView messageTV;

    /**
     * Zero or negative means no auto-dismiss, because onCreate() only starts the timer when this
     * is above 0.
     */
    private long autoDismissMillis = 0;
    /**
     * Created lazily on the main looper and cleared on detach, so a later timer start builds a
     * fresh one.
     */
    private Handler handler;
    private Runnable autoDismissRunnable;
    private OnDismissListener onDismissListener;

    public LoadingWithNoProgressDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_no_progress;
    }

    /**
     * Replaces any pending dismiss so only one is queued. For example, 3000 dismisses the popup 3
     * s after onCreate(), if it is still showing.
     */
    private void startAutoDismissTimer() {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if(autoDismissRunnable != null) {
            handler.removeCallbacks(autoDismissRunnable);
        }

        autoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips dismiss() when the popup has already closed by other means before the
                // delay ran out.
                if(isShow()) {
                    dismiss();
                }
            }
        };
        handler.postDelayed(autoDismissRunnable, autoDismissMillis);
    }

    @Override
    public final void onCreate() {
        progressTv = findViewById(R.id.progress_tv);
        progressView = findViewById(R.id.down_progress_v);
        messageTV = findViewById(R.id.message_tv);
        // A null or empty message leaves the layout's own text in place.
        if(!TextUtils.isEmpty(message)) {
            messageTV.setText(message);
        }

        if(autoDismissMillis > 0) {
            startAutoDismissTimer();
        }
    }

    @Override
    public final void onDismiss() {
        // Stops the timer firing after a manual dismiss.
        if(handler != null && autoDismissRunnable != null) {
            handler.removeCallbacks(autoDismissRunnable);
        }

        if(onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing both fields means a later startAutoDismissTimer() creates a new Handler and
        // Runnable.
        if(handler != null && autoDismissRunnable != null) {
            handler.removeCallbacks(autoDismissRunnable);
            handler = null;
            autoDismissRunnable = null;
        }
    }

    /**
     * Only read in onCreate(), so call this before onCreate() runs for it to take effect.
     */
    public void setAutoDismiss(long millis) {
        autoDismissMillis = millis;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate() the view is null, so the value is only stored and applied there.
        if(messageTV != null) {
            messageTV.setText(message);
        }
    }
    
    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Ignored until onCreate() has looked up the views. The value is shown as-is, for example 42 gives
     * "42%", and is not clamped.
     */
    public void setProgress(int progress) {
        if(progressTv !=null) {
            progressTv.setText(progress + "%");
            // Both views are assigned together in onCreate(), so the progressTv check also gates
            // this call.
            progressView.setProgress(progress);
        }
    }

    /**
     * Called from onDismiss() after any pending timer has been removed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

}
