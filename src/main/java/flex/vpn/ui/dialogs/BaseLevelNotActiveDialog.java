/*
 * Shows a dialog with close, no, yes and claim buttons, using the dialog_base_level_not_active
 * layout in a dimmed, transparent window pinned near the top of the screen. The fragment lifecycle
 * drives it in order: onCreateDialog removes the title bar, onCreateView inflates the layout,
 * onViewCreated wires the four buttons and applies the App typefaces, and onStart sizes and places
 * the window. The callback field is the only state shared with callers. Close and no dismiss
 * whether or not it is set, but claim and yes do nothing until setCallback has supplied one.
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
import flex.vpn.util.PopupCallback;

/**
 * Dialog that reports its claim and yes actions through PopupCallback. Claim maps to onClaim and
 * yes maps to onYes.
 */
public class BaseLevelNotActiveDialog extends DialogFragment {

    ImageView closeButton;
    LinearLayout yesButton;
    LinearLayout noButton;
    LinearLayout claimButton;
    TextView titleText, text1Text, text2Text, yesText, noText, buttonText;
    /**
     * Stays null until setCallback runs. The claim and yes handlers read it on each tap, so a
     * callback set after the dialog is shown still takes effect.
     */
    PopupCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.dialog_base_level_not_active, container);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            try {
                // super.onStart() has already shown the dialog here, so these settings apply to
                // the visible window. Width fills the screen and height follows the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.74 darkens the screen
                // behind heavily. verticalMargin is a fraction of the screen height, so with TOP
                // gravity the card starts about 19% down, e.g. 0.19 × 2000 px ≈ 380 px.
                wlp.dimAmount = 0.74f;
                wlp.verticalMargin = 0.19f;
                window.setAttributes(wlp);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // Sets the transparent background a second time, through a resource, after the
                // attribute changes; the window frame then draws nothing around the layout.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                // Any failure in the window setup only prints a stack trace, and the dialog keeps
                // its default size and look.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button lookups sit outside the try below. A layout without one of these ids gives
        // null here, and setOnClickListener then throws out of onViewCreated.
        closeButton = view.findViewById(R.id.ivCloseDialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler has no try, unlike the others, so an exception from dismiss() here
                // propagates.
                dismiss();
            }
        });

        claimButton = view.findViewById(R.id.llClaim);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without a callback, claim does nothing, not even dismiss().
                    if (callback != null) {
                        // dismiss() comes first, so it has already run even if the callback throws.
                        dismiss();
                        callback.onClaim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        yesButton = view.findViewById(R.id.llYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same order as claim: dismiss(), then onYes(). Without a callback nothing
                    // happens.
                    if (callback != null) {
                        dismiss();
                        callback.onYes();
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
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Fonts are applied best-effort in one try, so the first exception skips every later step
        // without a log. For example, a missing tvDialogText1 leaves text2, yes, no and button
        // text in the default font.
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

            buttonText = view.findViewById(R.id.tvDialogButton);
            buttonText.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Android accepts requestFeature only before the content view is set, which is why this
        // sits in onCreateDialog and not in onStart. Without it, a default title bar would take
        // space above the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Replaces any earlier callback. Passing null turns claim and yes back into no-ops.
     */
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

}
