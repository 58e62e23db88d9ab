/*
 * Turns a double into a yuan-prefixed string with exactly two decimals and can size its parts with
 * spans. buildSpannable builds on withSymbol, which builds on formatAmount.
 */
package com.dallavan.blfy.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.text.DecimalFormat;

/**
 * 价格格式化工具.
 */
public class PriceFormatter {

    /**
     * 生成价格的Span
     *
     * @param price       价格
     * @param edgeSize    货币符号及小数部分的字体大小
     * @param integerSize 整数部分的字体大小
     * @return Span string
     */
    public static Spannable buildSpannable(double price, int edgeSize,
                                           int integerSize) {
        String priceStr = withSymbol(price);
        Spannable span = new SpannableStringBuilder(priceStr);
        // For 12.5 the text is "¥ 12.50", of length 7. Range 0..1 covers the symbol, 1..4 covers "
        // 12" in integerSize, and 5..7 covers "50" in edgeSize. The dot at index 4 gets no size
        // span. Sizes are in dp.
        span.setSpan(new AbsoluteSizeSpan(edgeSize, true),
                0,
                1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(integerSize, true),
                1,
                priceStr.length() - 3,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(edgeSize, true),
                priceStr.length() - 2,
                priceStr.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * 格式化金额数字
     *
     * @param d 价格
     * @return string
     */
    public static String formatAmount(double d) {
        // "#0.00" always gives at least one integer digit and two decimals with no grouping, so
        // 0.5 becomes "0.50" and 1234.5 becomes "1234.50". DecimalFormat rounds half-even.
        return new DecimalFormat("#0.00").format(d);
    }

    /**
     * 格式化价格（货币单位）
     *
     * @param price 价格
     * @return string
     */
    public static String withSymbol(double price) {
        return "\u00A5 " + formatAmount(price);
    }
}
