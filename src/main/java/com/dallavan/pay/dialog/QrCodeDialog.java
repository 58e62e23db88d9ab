/*
 * Builds a dialog that shows a piece of text together with a QR code image generated from that
 * same text. The dialog's width follows the screen width, and the image size is derived from it.
 * Only the close icon dismisses the dialog.
 */
package com.dallavan.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallavan.baselib.util.QrCodeUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.pay.R;

public class QrCodeDialog extends Dialog {
    public QrCodeDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * 二维码 dialog
     */
    public static class QrCodeDialogBuilder {
        private Context context;
        private String qrContent;

        public QrCodeDialogBuilder(Context ctx) {
            this.context = ctx;
        }

        public QrCodeDialogBuilder setQrContent(String qrContent) {
            this.qrContent = qrContent;
            return this;
        }

        public QrCodeDialog build() {
            QrCodeDialog qrCodeDialog = new QrCodeDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.pay_dialog_qr_code, null);
            // The dialog width is the screen width minus dp_30, converted to pixels.
            int maxWidth = (int) (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.dp_30));
            qrCodeDialog.setContentView(layout, new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView qrContentTv = layout.findViewById(R.id.qr_code_tv);
            ImageView qrCodeIv = layout.findViewById(R.id.qr_code_iv);
            // The image is dp_45 narrower than the dialog and one fifth as tall. For example, if
            // maxWidth is 1000 and dp_45 resolves to 90, the image is 910 by 182.
            int width = (int) (maxWidth - context.getResources().getDimension(R.dimen.dp_45));
            int height = width / 5;
            // The cast requires the image's parent to be a LinearLayout. The params are changed in
            // place before the bitmap is set.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrCodeIv.getLayoutParams();
            params.width = width;
            params.height = height;

            qrContentTv.setText(qrContent);
            // The bitmap is generated at the same pixel size as the view, so it is not rescaled.
            Bitmap qrCode = QrCodeUtil.createQrCode(context, qrContent,
                    width, height, false);
            qrCodeIv.setImageBitmap(qrCode);

            layout.findViewById(R.id.close_iv).setOnClickListener(v -> close(qrCodeDialog, v));
            // Back press and outside taps do not dismiss the dialog; only the close icon does.
            qrCodeDialog.setCancelable(false);
            return qrCodeDialog;
        }

        private static void close(QrCodeDialog qrCodeDialog, View v) {
            qrCodeDialog.dismiss();
        }
    }
}
