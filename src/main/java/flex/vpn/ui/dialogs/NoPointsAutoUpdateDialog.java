/*
 * Shows a dialog fragment with fixed content. Its layout is inflated in onCreateView, its
 * listeners and fonts are set in onViewCreated, and its window look is applied in onStart, after
 * onCreateDialog has already removed the title bar. The close icon dismisses the dialog. The OK
 * row dismisses it and then asks the hosting activity, through NavigationCallbacks, to open the
 * free points screen. Exceptions from window setup and from both clicks are printed, and font
 * errors are dropped silently, so none of them is rethrown.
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
import flex.vpn.ui.NavigationCallbacks;

public class NoPointsAutoUpdateDialog extends androidx.fragment.app.DialogFragment {

    ImageView closeButton;
    LinearLayout okLayout;

    TextView titleView;
    TextView messageView;
    TextView buttonView;

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is not null,
        // and in that case returns container rather than the inflated root.
        return infl.inflate(R.layout.dialog_no_points_for_autoupdate, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // onStart runs on every start, so these window settings are applied again each
                // time the dialog comes back to the foreground. If getWindow() returns null, this
                // line throws, and the catch skips every setting below it.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // dimAmount runs from 0 to 1, so 0.74 leaves about a quarter of the content behind
                // visible. verticalMargin is a fraction of the screen height, so with TOP gravity
                // the dialog starts about 19% of the way down.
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

        // This lookup and its listener sit outside any try. A null result here would throw out of
        // onViewCreated.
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

        okLayout = view.findViewById(R.id.llOk);
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                    // The result of getActivity() must implement NavigationCallbacks or the cast throws and
                    // is caught; a null result skips navigation. dismiss() runs first, so if it throws,
                    // navigation is skipped too.
                    NavigationCallbacks cb = (NavigationCallbacks) getActivity();
                    if (cb != null) {
                        cb.showFreePointsScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The lookups run in order, so an exception partway through leaves the later views in
        // their layout font, and the exception is dropped without a trace.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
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
        // requestFeature must come before the window receives content, and the fragment adds its
        // view only after this method returns, so the title is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
