/*
 * Shows a system date picker dialog whose initial date and allowed range come from fragment
 * arguments, and reports the picked date to a listener the caller registers. Companion.newInstance
 * packs year, month, day, minDate and maxDate into the argument bundle under the keys that
 * onCreateDialog reads back. setDateSetListener has to be called before the dialog is created,
 * because onCreateDialog passes the stored listener into the DatePickerDialog. Without arguments
 * the dialog opens on fixed values and sets no range limits.
 */
package com.dordalor.app.views.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import c.c.b.g;
import c.c.b.i;

import java.util.HashMap;

public final class DatePickerFragment extends DialogFragment {
    public static final DatePickerFragment.Companion Companion = new DatePickerFragment.Companion(
            (g) null);
    /**
     * Receives the chosen date; it is read only when the dialog is built, so replacing it
     * afterwards does not affect a dialog that already exists.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    public final void setDateSetListener(
            DatePickerDialog.OnDateSetListener onDateSetListener) {
        i.b(onDateSetListener, "onDateSetListener");
        dateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog;
        // Arguments are present whenever the fragment came from newInstance, which stores all five
        // keys.
        if (getArguments() != null) {
            Context activity = (Context) getActivity();
            DatePickerDialog.OnDateSetListener listener = dateSetListener;
            if (listener == null) {
                i.b("onDateSetListener");
            }
            Bundle arguments = getArguments();
            if (arguments == null) {
                i.a();
            }
            int year = arguments.getInt("year");
            Bundle arguments1 = getArguments();
            if (arguments1 == null) {
                i.a();
            }
            int month = arguments1.getInt("month");
            Bundle arguments2 = getArguments();
            if (arguments2 == null) {
                i.a();
            }
            int day = arguments2.getInt("day");
            // Year, month and day go to DatePickerDialog unchanged, so month follows its
            // zero-based numbering, where 0 is January.
            dialog = new DatePickerDialog(activity, listener, year, month, day);
            Bundle arguments3 = getArguments();
            if (arguments3 == null) {
                i.a();
            }
            // Range bounds are epoch milliseconds, as DatePicker.setMinDate and setMaxDate expect;
            // a missing key falls back to 0.
            long minDate = arguments3.getLong("minDate", 0L);
            DatePicker datePicker = dialog.getDatePicker();
            i.a(datePicker, "datePickerDialog.datePicker");
            datePicker.setMinDate(minDate);
            Bundle arguments4 = getArguments();
            if (arguments4 == null) {
                i.a();
            }
            long maxDate = arguments4.getLong("maxDate", 0L);
            DatePicker datePicker1 = dialog.getDatePicker();
            i.a(datePicker1, "datePickerDialog.datePicker");
            datePicker1.setMaxDate(maxDate);
        } else {
            Context activity = (Context) getActivity();
            DatePickerDialog.OnDateSetListener listener = dateSetListener;
            if (listener == null) {
                i.b("onDateSetListener");
            }
            // Fallback when no arguments were supplied; the picker's minimum and maximum dates
            // keep their defaults.
            dialog = new DatePickerDialog(activity, listener, 1971, 1, 1);
        }
        return (Dialog) dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(g marker) {
            this();
        }

        /**
         * minDate and maxDate arrive boxed but are unboxed into the bundle, so callers must supply
         * both; the keys match the ones onCreateDialog reads.
         */
        public static DatePickerFragment newInstance(int year, int month, int day,
                                                    Long minDate,
                                                    Long maxDate) {
            DatePickerFragment fragment = new DatePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putInt("day", day);
            if (minDate == null) {
                i.a();
            }
            bundle.putLong("minDate", minDate);
            if (maxDate == null) {
                i.a();
            }
            bundle.putLong("maxDate", maxDate);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
