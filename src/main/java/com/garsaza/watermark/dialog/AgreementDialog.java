/*
 * Shows a full-screen consent popup whose message embeds three clickable links and whose two
 * buttons report the user's choice. onCreate builds the message with getAgreementMessage, installs
 * a link-aware movement method so the spans react to taps, and wires both buttons to onClick. Each
 * link opens WebActivity with a title and a URL constant. Each button notifies the optional
 * OnAgreementClick listener and then dismisses the popup. The listener is read at click time and
 * skipped when null, so it must be set before the user taps.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.base.WebActivity;
import com.garsaza.watermark.constants.UrlConstants;
import com.garsaza.watermark.widget.AgreementLinkMovementMethod;
import com.lxj.xpopup.impl.FullScreenPopupView;

import org.jetbrains.annotations.NotNull;

public class AgreementDialog extends FullScreenPopupView implements View.OnClickListener {
    /**
     * 同意监听接口
     */
    public interface OnAgreementClick {

        void onCancel();

        void onConfirm();
    }

    private TextView message;
    private OnAgreementClick onAgreementClick;

    public AgreementDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_agreement;
    }

    @Override
    public final void onCreate() {
        message = findViewById(R.id.message);
        // The movement method must be installed for the ClickableSpan regions to receive taps;
        // without it the links would render coloured but do nothing.
        message.setMovementMethod(AgreementLinkMovementMethod.getInstance());
        message.setText(getAgreementMessage());
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    public void setOnAgreementClick(OnAgreementClick onAgreementClick) {
        this.onAgreementClick = onAgreementClick;
    }

    /**
     * Attaches the three link spans by hard-coded character offsets into the literal text. Any
     * edit before or inside a link shifts every later position, and the offsets must then be
     * recomputed by hand. The full-width indent spaces each count as one character.
     */
    private SpannableString getAgreementMessage() {
        SpannableString spannableString = new SpannableString(
                "　　欢迎您使用轻轻去水印，也感谢您对我们的信赖。我们特别提示您，您在使用轻轻去水印服务之前，" +
                        "请仔细阅读并理解《轻轻去水印用户协议》和《轻轻去水印隐私政策》。如果您同意， " +
                        "请点击“同意”开始接受我们的服务。\n" +
                        "　　如果您是14周岁以下的未成年人，您需要和您的监护人一起仔细阅读《儿童隐私政策》，并在征得您的监护人同意后，使用我们的产品、服务或向我们提供信息。" +
                        "\n" +
                        "为了给您提供更好的服务，我们将会向您申请以下权限和信息。" +
                        "\n" +
                        "1.手机状态权限:" +
                        "\n" +
                        "用于获取手机IMEI、IMSI、OAID、MAC地址权限，设备信息、日志信息，WLAN接入点(如SSID,BSSID)，以及安全风控。" +
                        "\n" +
                        "2.存储权限:" +
                        "\n" +
                        "用于下载及缓存相关文件。" +
                        "\n" +
                        "3.上述权限以及相册、存储空间等敏感权限均不会默认或者强制开启收集信息。" +
                        "\n" +
                        "4.为了方便获取信息，会调用剪切板并使用与相关功能的最小必要信息(链接)。" +
                        "\n" + "\n" +
                        "您可以随时在系统中关闭授权，或进入APP内设置、修改、删除。");

        ClickableSpan userClick = new ClickableSpan() {
            // Draws the link as coloured text with no underline and a transparent background
            // instead of the default underlined look; the other two spans repeat this styling.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fe7122));
                ds.setUnderlineText(false);
                ds.bgColor = Color.TRANSPARENT;
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.getInstance(getContext(), "用户协议",UrlConstants.USER_PROTOCOL);
            }
        };
        // Offsets are half-open, so this span covers characters 54 through 64; the exclusive flags
        // stop it growing when text is inserted at either edge.
        spannableString.setSpan(userClick, 54, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fe7122));
                ds.setUnderlineText(false);
                ds.bgColor = Color.TRANSPARENT;
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.getInstance(getContext(), "隐私政策", UrlConstants.PRIVACY_POLICY);
            }
        };
        spannableString.setSpan(privacyPolicyClick, 66, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan childrenPolicyClick = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fe7122));
                ds.setUnderlineText(false);
                ds.bgColor = Color.TRANSPARENT;
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.getInstance(getContext(), "儿童隐私政策",UrlConstants.CHILDREN_PRIVACY_POLICY);
            }
        };
        // Covers characters 136 through 143, with the same half-open rule.
        spannableString.setSpan(childrenPolicyClick, 136, 144, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Calls the listener before dismiss, so the callback runs while the popup is still
        // showing.
        switch (v.getId()) {
            case R.id.confirm_tv:
                if (onAgreementClick != null) {
                    onAgreementClick.onConfirm();
                }
                dismiss();
                break;
            case R.id.cancel_tv:
                if (onAgreementClick != null) {
                    onAgreementClick.onCancel();
                }
                dismiss();
                break;
        }
    }

    /**
     * onDestroy and destroy only delegate to the superclass; no state of this dialog is released
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
