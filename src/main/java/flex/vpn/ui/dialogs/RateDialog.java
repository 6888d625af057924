/*
 * Shows a rating dialog fragment. It reads a RatingBar and, when the rate row is clicked,
 * dismisses itself and sends the user to one of two actions on the hosting activity's
 * NavigationCallbacks. The choice depends on the star value at that moment. The close icon only
 * dismisses the dialog. Layout, window styling and title removal follow the same lifecycle steps
 * as the other dialogs here, but this window sits lower on the screen.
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
import android.widget.RatingBar;
import android.widget.TextView;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.ui.NavigationCallbacks;

public class RateDialog extends androidx.fragment.app.DialogFragment {

    RatingBar ratingBar;
    ImageView closeButton;
    LinearLayout rateLayout;

    TextView titleView;
    TextView messageView;
    TextView buttonView;

    /**
     * This returns a plain new instance with no arguments Bundle, so it behaves like calling the
     * constructor.
     */
    public static RateDialog newInstance() {
        RateDialog rateDialog = new RateDialog();
        return rateDialog;
    }

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        return infl.inflate(R.layout.dialog_rate, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {


                // These settings are applied on every onStart. A null window throws here, and the
                // catch skips the rest.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.74f;
                // With TOP gravity, a margin of 0.37 places the dialog's top about 37% down the
                // screen height, about twice as low as the 0.19 used by the other dialogs in this
                // package.
                wlp.verticalMargin = 0.37f;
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

        // The value is read only when the rate row is clicked, not when the dialog is built, so
        // the latest star setting decides the outcome.
        ratingBar = view.findViewById(R.id.rating);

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

        rateLayout = view.findViewById(R.id.llRate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                    // The result of getActivity() must implement NavigationCallbacks or the cast throws and
                    // is caught; null means nothing happens after dismiss().
                    NavigationCallbacks cb = (NavigationCallbacks) getActivity();
                    if (cb != null) {
                        // High ratings go to the store, low ones to feedback
                        if (ratingBar.getRating() >= 4) {
                            cb.rateApp();
                        } else {
                            cb.sendFeedback();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Unlike the other dialogs, the title here gets the regular font. A null lookup stops the
        // remaining font changes, and the exception is dropped.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontRegular);
            messageView = view.findViewById(R.id.tvDialogText1);
            messageView.setTypeface(App.fontRegular);
            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be removed before the fragment adds its view to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
