/*
 * Shows a ProgressDialog whose message string resource id is passed through the argument Bundle by
 * newInstance and resolved when the dialog is created.
 */
package com.ixvoto.iplumber.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int messageId) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("msgId", messageId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int messageId = getArguments().getInt("msgId");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // messageId must name a string resource, or getString throws Resources.NotFoundException.
        dialog.setMessage(getActivity().getResources().getString(messageId));
        return dialog;
    }
}
