package com.garnovel.carrefourkuwait.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog. The arguments "year", "month" (zero-based) and "day" give the date it opens
 * on; "is_dob" marks a date of birth, which cannot be later than today. The picked date goes to the
 * listener set with setCallBack.
 */
public class GDatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    public GDatePickerFragment() {
        // Required empty public constructor
    }

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        onDateSet = onDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSet,
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
        if (args.getBoolean("is_dob")) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return datePickerDialog;
    }
}
