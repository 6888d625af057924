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
import flex.vpn.ui.NavigationCallbacks;

/**
 * Inflates dialog_no_points_for_basic. It offers a close button and an OK button that leads the
 * host to the free points screen.
 */
public class NoPointsBasicDialog extends DialogFragment {
    ImageView closeButton;
    LinearLayout okLayout;
    TextView titleView;
    TextView descriptionView;
    TextView buttonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_points_for_basic, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.dimAmount = 0.74f;
                // Same dim (0.74) and top margin (0.19) as the other points dialogs, so they
                // appear at the same height.
                wlp.verticalMargin = 0.19f;

                window.setAttributes(wlp);
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton=view.findViewById(R.id.ivCloseDialog);
        closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    // Closing only calls dismiss(). No host callback follows, so the host is not told
                    // which way the dialog was left.
                    dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        okLayout=view.findViewById(R.id.llOk);
        okLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    dismiss();

                    // The host must implement NavigationCallbacks. dismiss() runs first, so a failed
                    // cast is caught and printed after it, and the free points screen is not
                    // shown.
                    NavigationCallbacks callbacks=(NavigationCallbacks)getActivity();
                    if (callbacks!=null)
                        callbacks.showFreePointsScreen();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A missing view throws here and ends the remaining typeface setup silently. The click
        // listeners above are already attached by then.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            descriptionView= view.findViewById(R.id.tvDialogText1);
            descriptionView.setTypeface(App.fontRegular);
            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);
        }
        catch (Exception e) {}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before content is added, which is why it is called on the
        // fresh dialog from super.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
