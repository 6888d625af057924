/*
 * Shows a dialog with close and OK buttons that displays a points number, in the same
 * top-anchored, dimmed, transparent window as the other dialogs. The number moves through the
 * fragment arguments: newInstance stores it under "points", onCreateDialog reads it into the
 * points field, and onViewCreated writes it into tvDialogText1. The order matters because a
 * DialogFragment calls onCreateDialog before onCreateView and onViewCreated, so the text shows the
 * argument rather than the default.
 */
package flex.vpn.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import flex.vpn.App;
import flex.vpn.R;

/**
 * Shows a points count passed through newInstance. Close and OK both only call dismiss().
 */
public class CongratulationClaimed1000Dialog extends DialogFragment {

    ImageView closeButton;
    LinearLayout okButton;
    TextView titleText, pointsText, text2Text, text3Text, buttonText;
    /**
     * Used when no arguments exist, e.g. after a plain constructor call the dialog shows 100. A
     * Bundle without the "points" key gives getInt's 0 instead.
     */
    int points = 100;

    /**
     * Prefer this to the constructor. The arguments Bundle survives fragment recreation, while a
     * value written straight into the field would be lost.
     */
    public static CongratulationClaimed1000Dialog newInstance(int points) {
        CongratulationClaimed1000Dialog f = new CongratulationClaimed1000Dialog();

        Bundle args = new Bundle();
        args.putInt("points", points);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.dialog_congratulation_claimed_1000, container);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // With 0.74 dimming and a 0.19 vertical margin under TOP gravity, a 2000 px tall
                // screen places the card about 380 px from the top.
                wlp.dimAmount = 0.74f;
                wlp.verticalMargin = 0.19f;
                window.setAttributes(wlp);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                window.setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.ivCloseDialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        okButton = view.findViewById(R.id.llOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An exception stops the remaining font and text steps silently. If the title view is
        // absent, for example, the points number is never written.
        try {
            titleText = view.findViewById(R.id.tvDialogTitle);
            titleText.setTypeface(App.fontBold);

            pointsText = view.findViewById(R.id.tvDialogText1);
            pointsText.setTypeface(App.fontBlack);
            // Concatenation turns the int into text. setText(int) would treat the number as a
            // string resource id.
            pointsText.setText("" + points);

            text2Text = view.findViewById(R.id.tvDialogText2);
            text2Text.setTypeface(App.fontBold);

            text3Text = view.findViewById(R.id.tvDialogText3);
            text3Text.setTypeface(App.fontLight);

            buttonText = view.findViewById(R.id.tvDialogButton);
            buttonText.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try {
            Bundle bundle = getArguments();
            // getArguments() returns null for an instance not built through newInstance. The
            // resulting NullPointerException is swallowed, and points keeps 100.
            points = bundle.getInt("points");
        } catch (Exception e) {

        }

        return dialog;
    }

}
