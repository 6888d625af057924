/*
 * Shows a yes/no confirmation from the dialog_base_level_already_active layout, styled like the
 * other dialogs with a dimmed, transparent window near the top. Yes forwards to
 * ActionCallback.onAction and leaves the dialog open, no dismisses, and close dismisses without
 * touching the callback. The yes and no buttons act only once setCallback has been called. The
 * callback is kept only in a field, so it does not survive the fragment being recreated.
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
import flex.vpn.util.ActionCallback;

public class LevelAlreadyActiveDialog extends DialogFragment {

    ImageView closeButton;
    LinearLayout yesButton;
    LinearLayout noButton;
    TextView titleText, text1Text, text2Text, yesText, noText;
    /**
     * Read at tap time by the yes and no handlers. While it is null, both buttons do nothing.
     */
    ActionCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.dialog_base_level_already_active, container);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            try {
                // Runs after super.onStart() has shown the dialog. Any failure in these window
                // calls is printed, and the dialog keeps its default size and position.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.74f;
                // verticalMargin is a fraction of the screen height. With TOP gravity, 0.19 on a
                // 1600 px tall screen puts the card about 304 px from the top.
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

        // Dismisses whether or not a callback is set, so it is the only way out while none is set.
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

        yesButton = view.findViewById(R.id.llYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close and no handlers, this one never calls dismiss().
                try {
                    if (callback != null) {
                        // The dialog stays up, so repeated taps on yes call onAction again each
                        // time.
                        callback.onAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        noButton = view.findViewById(R.id.llNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // dismiss() runs only when a callback is set, so without one this button does
                    // nothing.
                    if (callback != null) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Fonts are applied best-effort. The first missing view stops the later ones without any
        // log.
        try {
            titleText = view.findViewById(R.id.tvDialogTitle);
            titleText.setTypeface(App.fontBold);

            text1Text = view.findViewById(R.id.tvDialogText1);
            text1Text.setTypeface(App.fontRegular);

            text2Text = view.findViewById(R.id.tvDialogText2);
            text2Text.setTypeface(App.fontBold);

            yesText = view.findViewById(R.id.tvYes);
            yesText.setTypeface(App.fontRegular);

            noText = view.findViewById(R.id.tvNo);
            noText.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must run before the content view is attached, because Android rejects requestFeature
        // after that point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * May be called after the dialog is shown, since the handlers read the field at tap time.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

}
