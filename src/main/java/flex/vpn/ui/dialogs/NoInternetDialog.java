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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.ui.NavigationCallbacks;

/**
 * Shown when there is no connection. Its only button calls dismiss() and asks the host to restart the
 * app.
 */
public class NoInternetDialog extends DialogFragment {
    LinearLayout okLayout;
    TextView titleView;
    TextView descriptionView;
    TextView subtitleView;
    TextView buttonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_internet, container);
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
                // Dimmed at 0.74 and placed 0.19 of the screen height from the top, about 380 px
                // on a 2000 px tall screen.
                wlp.verticalMargin = 0.19f;

                window.setAttributes(wlp);
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // This runs after the window calls in the same try, so an exception above leaves
                // the dialog cancelable. Otherwise back presses and outside taps do not close it.
                dialog.setCancelable(false);
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        okLayout=view.findViewById(R.id.llOk);
        okLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    dismiss();

                    // The host must implement NavigationCallbacks; a ClassCastException is caught
                    // and printed after dismiss() has already run. The null check covers getActivity() returning
                    // null.
                    NavigationCallbacks callbacks=(NavigationCallbacks)getActivity();
                    if (callbacks!=null)
                        callbacks.restartApp();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            descriptionView= view.findViewById(R.id.tvDialogText1);
            descriptionView.setTypeface(App.fontRegular);
            subtitleView= view.findViewById(R.id.tvDialogText2);
            subtitleView.setTypeface(App.fontBold);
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
