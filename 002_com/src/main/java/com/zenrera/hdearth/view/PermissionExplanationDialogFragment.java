/*
 * Shows an AlertDialog built from a title, message and permission name passed as fragment
 * arguments. onAttach finds the listener in the host activity or else the parent fragment, and
 * throws if neither implements it. OK hands the permission string back to that listener, while
 * Cancel only dismisses; onDetach drops the listener so no callback outlives the attachment.
 */
package com.zenrera.hdearth.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class PermissionExplanationDialogFragment extends DialogFragment {
    /**
     * Argument bundle keys shared by newInstance and onCreateDialog.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PERMISSION = "permission";

    private PermissionExplanationListener listener;

    public interface PermissionExplanationListener {
        void onExplanationFinished(String permission);
    }

    /**
     * Values go into the arguments Bundle rather than fields because the framework restores
     * fragment arguments when it recreates the fragment.
     */
    public static PermissionExplanationDialogFragment newInstance(String title, String message, String permission) {
        PermissionExplanationDialogFragment fragment = new PermissionExplanationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_PERMISSION, permission);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Assumes creation through newInstance, since getArguments() is not checked for null.
        // Bundle.getString falls back to the default when the key is missing or holds null, so
        // newInstance(null, msg, p) titles the dialog "Permission Required"; the permission itself
        // has no default and may reach the listener as null.
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE, "Permission Required");
        String message = args.getString(ARG_MESSAGE, "This app needs permission to function properly.");
        String permission = args.getString(ARG_PERMISSION);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> {
                    if (listener != null) {
                        listener.onExplanationFinished(permission);
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    dismiss();
                });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is checked before the parent fragment, so an activity that implements the
        // interface receives the callback even when a parent fragment also does.
        if (context instanceof PermissionExplanationListener) {
            listener = (PermissionExplanationListener) context;
        } else if (getParentFragment() instanceof PermissionExplanationListener) {
            listener = (PermissionExplanationListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PermissionExplanationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
