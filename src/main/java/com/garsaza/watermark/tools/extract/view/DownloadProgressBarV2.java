/*
 * Compound view with a progress bar and two labels that shows which source is downloading and how
 * far it has got. Each constructor inflates the v2 layout into this FrameLayout once, and
 * setProgress then updates all three children together.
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

public class DownloadProgressBarV2 extends FrameLayout {

    private ProgressBar progressBar;
    private TextView progressView;
    private TextView progressView2;

    public DownloadProgressBarV2(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DownloadProgressBarV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadProgressBarV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadProgressBarV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_download_progress_v2, this, true);
        progressBar = contentView.findViewById(R.id.progress_pb);
        progressView = contentView.findViewById(R.id.progress_tv);
        progressView2 = contentView.findViewById(R.id.progress_tv2);
    }


    /**
     * The bar moves without animation; the first label shows srcUrl exactly as given and the
     * second the percentage, so 75 becomes 75%. A child missing from the layout is skipped.
     */
    public void setProgress(String srcUrl, int progress){
        if(null != progressBar) {
            progressBar.setProgress(progress, false);
        }
        if(null != progressView) {
            progressView.setText(srcUrl);
        }
        if(null != progressView2) {
            progressView2.setText(progress+"%");
        }
    }

}
