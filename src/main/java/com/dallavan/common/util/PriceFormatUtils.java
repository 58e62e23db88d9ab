/*
 * Formats amounts with two decimals and wraps them in Spannables that size or colour parts of the
 * text. formatPrice and formatSignedPrice make the integer part large and the cents small. The
 * other two methods apply a colour, or a size and colour, to a range the caller gives.
 */
package com.dallavan.common.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;

/**
 * 价格格式化工具
 */
public class PriceFormatUtils {

    /**
     * 格式化价格文本
     */
    public static Spannable formatPrice(double price, int smallSize, int largeSize) {
        String priceText = formatYuan(price);
        Spannable spannable = new SpannableStringBuilder(priceText);
        // The offsets assume the "¥ " prefix and two decimals. For 12.5 the text is "¥ 12.50", of
        // length 7: "¥" at [0,1) is small, " 12" at [1,4) is large, "50" at [5,7) is small, and
        // the dot at index 4 lies between the spans.
        spannable.setSpan(new AbsoluteSizeSpan(smallSize, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(largeSize, true), 1, priceText.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(smallSize, true), priceText.length() - 2, priceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * @desc:用来将字符串中的指定位置字符串文本设置颜色
     */
    public static SpannableStringBuilder setColorSpan(String text, int startIndex, int endIndex, int colorId) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
        // startIndex and endIndex must lie within text. colorId goes straight into
        // ForegroundColorSpan, which takes a colour value rather than a resource id.
        spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }


    /**
     * 设置字体大小和颜色
     * */
    public static SpannableStringBuilder setSizeAndColorSpan(String text, int startIndex, int endIndex, int colorId, int size) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The size is in dp because the second argument is true. The size span and the colour span
        // cover the same range.
        AbsoluteSizeSpan colorSpan = new AbsoluteSizeSpan(size, true);
        spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(colorId);
        spannable.setSpan(colorSpan1, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * 格式化价格文本（带加减）
     */
    public static Spannable formatSignedPrice(double price, int smallSize, int largeSize) {
        // Negative amounts already carry "-" from DecimalFormat, so only zero and positive amounts
        // get "+". For example, 3 becomes "+3.00": "+3" at [0,2) is large and "00" at [3,5) is
        // small.
        String priceText = formatAmount(price);
        if (price >= 0) {
            priceText = "+" + priceText;
        }
        Spannable spannable = new SpannableStringBuilder(priceText);

        spannable.setSpan(new AbsoluteSizeSpan(largeSize, true), 0, priceText.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(smallSize, true), priceText.length() - 2, priceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    public static String formatAmount(double amount) {
        // "#0.00" always prints two decimals and at least one integer digit, with no grouping; for
        // example, 0.5 gives "0.50" and 1234.567 gives "1234.57".
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(amount);
    }

    public static String formatYuan(double amount) {
        return "¥ " + formatAmount(amount);
    }
}
