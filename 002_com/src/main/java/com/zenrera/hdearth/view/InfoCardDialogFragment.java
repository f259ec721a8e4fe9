/*
 * Shows a dialog card with an image, a title and a description, plus a button that opens a link in
 * WebViewActivity and a close button. newInstance puts the values into the arguments bundle and
 * onCreate reads them back into fields, so they come back when the fragment is recreated.
 * onCreateView binds those fields to the inflated views, and onStart makes the window full width
 * with a transparent background. Create instances through newInstance; without arguments, the
 * fields keep their defaults of null and false.
 */
package com.zenrera.hdearth.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.bumptech.glide.Glide;

public class InfoCardDialogFragment extends DialogFragment {

    private String imageUrl;
    private String title;
    private String description;
    private String vrLink;
    private boolean payAfterVrLoad;

    /**
     * This overload passes false for payAfterVrLoad.
     */
    public static InfoCardDialogFragment newInstance(String imageUrl, String title, String description, String vrLink) {
        return newInstance(imageUrl, title, description, vrLink, false);
    }

    public static InfoCardDialogFragment newInstance(String imageUrl, String title, String description, String vrLink, boolean payAfterVrLoad) {
        InfoCardDialogFragment fragment = new InfoCardDialogFragment();
        // These keys must match the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("vrLink", vrLink);
        args.putBoolean("payAfterVrLoad", payAfterVrLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            vrLink = getArguments().getString("vrLink");
            // A missing key reads as false.
            payAfterVrLoad = getArguments().getBoolean("payAfterVrLoad", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info_card, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        Button vrButton = view.findViewById(R.id.vrButton);
        ImageButton closeButton = view.findViewById(R.id.closeButton);

        // Glide.with(this) ties the load to this fragment's lifecycle; the placeholder shows while
        // loading and the fallback shows when imageUrl is null.
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.ic_normal_error)
                .fallback(R.drawable.ic_normal_error)
                .into(imageView);

        titleTextView.setText(title);
        descriptionTextView.setText(description);

        // The link and the flag reach WebViewActivity only as the extras "title", "url" and
        // "pay_after_vr_load"; the dialog closes right after the launch.
        vrButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", vrLink);
            intent.putExtra("pay_after_vr_load", payAfterVrLoad);
            startActivity(intent);
            dismiss();
        });

        closeButton.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set, which is why it happens here,
        // before the view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT and WRAP_CONTENT are int constants, cast back to int for setLayout; the
            // window exists by onStart, and the transparent background leaves only the layout's
            // own background visible.
            final float width = ViewGroup.LayoutParams.MATCH_PARENT;
            final float height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout((int) width, (int) height);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
