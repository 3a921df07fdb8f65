/*
 * newInstance stores the starting date in the arguments Bundle and the listener in a field.
 * onCreateDialog rebuilds the picker from those arguments, so a re-created dialog opens on the
 * same date. The listener is not saved, so after the system re-creates the fragment OK reports
 * nothing until setOnDateSetListener is called again. Cancel only dismisses.
 */
package com.peltafen.gpsapp.widget.datepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with a date picker. OK hands the picked date to the listener; months are 0-based, as in
 * Calendar.MONTH, both in newInstance and in onDateSet.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Keys of the arguments Bundle, written in newInstance and read in onCreateDialog.
     */
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener mListener;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * vibrate is false at every caller; this picker gives no haptic feedback, so it is not used.
     */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        dialog.setOnDateSetListener(listener);
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final DatePicker picker = new DatePicker(requireActivity());
        // The month is passed unchanged and 0-based, so month 0 shows January.
        picker.updateDate(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));

        return new AlertDialog.Builder(requireActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being typed in the picker's text
                        // field before it is read.
                        picker.clearFocus();
                        // A null listener makes OK a plain dismiss.
                        if (mListener != null) {
                            mListener.onDateSet(DatePickerDialog.this, picker.getYear(),
                                    picker.getMonth(), picker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
