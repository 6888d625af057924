/*
 * Shows a fixed informational dialog from the dialog_daily_points_already_received layout, with no
 * data passed in or out. The lifecycle sets it up in order: onCreateDialog removes the title
 * feature, onCreateView inflates the layout, onViewCreated binds close and OK to dismiss and sets
 * fonts, and onStart, once the dialog is visible, stretches the window to full width, dims the
 * screen behind it and anchors it near the top. The class keeps no state beyond its view
 * references.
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
 * Informational dialog with no callback. Close and OK both only call dismiss().
 */
public class DailyPointsAlreadyReceivedDialog extends DialogFragment {

    ImageView closeButton;
    LinearLayout okButton;
    TextView titleText, text1Text, text2Text, buttonText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.dialog_daily_points_already_received, container);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            try {
                // Width fills the screen and height shrinks to the content. It must run after
                // super.onStart(), which is where the dialog is shown.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Dims the screen behind by 74%. A verticalMargin of 0.19 under TOP gravity puts
                // the top of the card about 19% of the screen height down, e.g. about 380 px on a
                // 2000 px tall screen.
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

        // Both button lookups sit outside the try, so a layout without these ids makes
        // onViewCreated throw.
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

        // Font setup is best-effort: the first failure skips every later step and logs nothing.
        try {
            titleText = view.findViewById(R.id.tvDialogTitle);
            titleText.setTypeface(App.fontBold);

            text1Text = view.findViewById(R.id.tvDialogText1);
            text1Text.setTypeface(App.fontRegular);

            text2Text = view.findViewById(R.id.tvDialogText2);
            text2Text.setTypeface(App.fontBold);

            buttonText = view.findViewById(R.id.tvDialogButton);
            buttonText.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must happen here, before the content view is attached, because Android rejects
        // requestFeature after that point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

}
