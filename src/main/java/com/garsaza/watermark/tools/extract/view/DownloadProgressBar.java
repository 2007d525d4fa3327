/*
 * Compound view that inflates a progress bar and a label into itself and exposes four display
 * states for a download. setPrepare resets to 0% without animation, setProgress animates to a
 * percentage, setText fills the bar and shows any text, and setSaveIng fills the bar at once and
 * shows the merge string. Every constructor runs init, so both children are looked up once per
 * instance.
 */
package com.garsaza.watermark.tools.extract.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garsaza.watermark.R;

public class DownloadProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private TextView progressView;

    public DownloadProgressBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below search them; the null checks in each setter cover a layout lacking either
        // id.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_download_progress, this, true);
        progressBar = contentView.findViewById(R.id.progress_pb);
        progressView = contentView.findViewById(R.id.progress_tv);
    }

    public void setPrepare(){
        if(null != progressBar) {
            progressBar.setProgress(0, false);
        }
        if(null != progressView) {
            progressView.setText("0%");
        }
    }

    /**
     * The value is passed on unclamped: the bar limits it to its own maximum while the label shows
     * the raw number, so 42 becomes 42%.
     */
    public void setProgress(int progress){
        if(null != progressBar) {
            progressBar.setProgress(progress, true);
        }
        if(null != progressView) {
            progressView.setText(progress + "%");
        }
    }

    public void setText(String text){
        if(null != progressBar) {
            progressBar.setProgress(100, true);
        }
        if(null != progressView) {
            progressView.setText(text);
        }
    }

    public void setSaveIng(){
        if(null != progressBar) {
            progressBar.setProgress(100, false);
        }
        if(null != progressView) {
            progressView.setText(getContext().getString(R.string.text_merge));
        }
    }
}
