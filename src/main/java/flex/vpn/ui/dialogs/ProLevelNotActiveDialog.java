/*
 * Shows a dialog fragment whose choices are passed back to the caller through a ResultCallback.
 * The caller supplies it with setClaimListener before the user clicks. The claim row reports
 * success and the yes row reports failure, each dismissing the dialog first. The no row and the
 * close icon dismiss it without telling the caller. Window placement in onStart and title removal
 * in onCreateDialog follow the same steps as the other dialogs in this package.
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

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.util.ResultCallback;

/**
 * Dialog built from the dialog_pro_level_not_active layout. Its outcome is reported through
 * claimListener: claim gives onSuccessResult, yes gives onFailureResult, and no or close only call
 * dismiss().
 */
public class ProLevelNotActiveDialog extends androidx.fragment.app.DialogFragment {

    ImageView closeButton;
    LinearLayout claimLayout;
    LinearLayout yesLayout;
    LinearLayout noLayout;

    TextView titleView;
    TextView messageView;
    TextView message2View;
    TextView yesButtonText;
    TextView noButtonText;
    TextView buttonView;

    /**
     * This is null until setClaimListener is called. While it is null, the claim and yes rows
     * ignore clicks, and the dialog can then be closed only with no or the close icon.
     */
    ResultCallback claimListener;

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        return infl.inflate(R.layout.dialog_pro_level_not_active, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // This runs on each onStart. A null window throws at this line, and the catch then
                // skips every later setting.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // A dim of 0.74 on the 0 to 1 scale and a top margin of 19% of screen height under
                // TOP gravity.
                wlp.dimAmount = 0.74f;
                wlp.verticalMargin = 0.19f;
                window.setAttributes(wlp);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This sits outside any try, so a missing view id makes onViewCreated itself throw.
        closeButton = view.findViewById(R.id.ivCloseDialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        claimLayout = view.findViewById(R.id.llClaim);
        claimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With no listener set, the click does nothing at all, and not even dismiss() is
                    // called. With one set, dismiss() runs before the callback, and if it throws, the
                    // callback is skipped.
                    if (claimListener != null) {
                        dismiss();
                        claimListener.onSuccessResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        yesLayout = view.findViewById(R.id.llYes);
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This follows the same rules as the claim row, including the rule that a
                    // failing dismiss() skips the callback, but it reports onFailureResult
                    // instead.
                    if (claimListener != null) {
                        dismiss();
                        claimListener.onFailureResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The no row never reads claimListener, so it works whether or not a listener was set.
        noLayout = view.findViewById(R.id.llNo);
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The six lookups run in order. A null view stops the run at that point, leaves the rest
        // in their layout font, and the exception is dropped.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            messageView = view.findViewById(R.id.tvDialogText1);
            messageView.setTypeface(App.fontRegular);

            message2View = view.findViewById(R.id.tvDialogText2);
            // The second message line uses the bold font, like the title, and differs from the
            // first message line.
            message2View.setTypeface(App.fontBold);

            yesButtonText = view.findViewById(R.id.tvYes);
            yesButtonText.setTypeface(App.fontRegular);

            noButtonText = view.findViewById(R.id.tvNo);
            noButtonText.setTypeface(App.fontRegular);

            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);

        } catch (Exception e) {

        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the window receives content, which the fragment adds
        // after this returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The listener is kept in a plain field, so this can be called before or after show(), as long
     * as it happens before a claim or yes click.
     */
    public void setClaimListener(ResultCallback claimListener) {
        this.claimListener = claimListener;
    }
}
