/*
 * Handles touches on TextView links: each touch is mapped to a character offset, and the first
 * ClickableSpan at that offset is highlighted gray and selected on press, cleared on move, and
 * clicked then cleared on release. The single shared instance keeps no per-widget state, so many
 * TextViews can use it. Touches that hit no link, and actions other than down, move and up (such
 * as cancel), return false.
 */
package com.garsaza.watermark.widget;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class AgreementLinkMovementMethod extends LinkMovementMethod {
    private static LinkMovementMethod sInstance;

    /**
     * Created on the first call and reused after that.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new AgreementLinkMovementMethod();


        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into text-layout coordinates: a touch at x=120 with 20 px
            // of total left padding and scrollX 0 gives x=100 in the layout.
            x = x - widget.getTotalPaddingLeft() + widget.getScrollX();
            y = y - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            /**
             *  这里获得了 offset 处于的 ClickableSpan
             */
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            // Only links[0] is used when several spans cover the offset, and returning true
            // reports the event as handled.
            if (links.length != 0){
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);

                }else if (action == MotionEvent.ACTION_DOWN) {
                    buffer.setSpan(new BackgroundColorSpan(Color.GRAY), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                } else {
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                return true;
            }else{
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }



}
