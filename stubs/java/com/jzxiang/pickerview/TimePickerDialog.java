// Stand-in for the jzxiang pickerview library (not served by any registry): a date picker
// dialog fragment that picks with the platform's DatePickerDialog and reports the chosen day.
package com.jzxiang.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private String title;
    private String cancelText;
    private String sureText;
    private OnDateSetListener callBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (callBack != null) {
                callBack.onDateSet(TimePickerDialog.this, calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, cancelText, dialog);
        dialog.setButton(Dialog.BUTTON_POSITIVE, sureText, dialog);
        return dialog;
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCancelStringId(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setThemeColor(int color) {
            return this;
        }

        /**
         * The type is ignored, as are the unit labels and theme color, and the platform dialog
         * always picks a year, month and day, while the library's picker shows the fields of the
         * given type, such as hours and minutes for HOURS_MINS.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
