/*
 * Shows an information-only dialog fragment. onCreateDialog removes the title, onCreateView
 * inflates the layout, onViewCreated wires both buttons to dismiss() and sets fonts, and onStart
 * sizes, dims and places the window. No result reaches the caller or the activity, so the dialog's
 * only effect is being shown and closed.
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

/**
 * Dialog built from the dialog_pro_level_already_active layout. Both the close icon and the OK row
 * only call dismiss() and do nothing else.
 */
public class ProLevelActiveDialog extends androidx.fragment.app.DialogFragment {

    /**
     * These are set in onViewCreated and are null before that point.
     */
    ImageView closeButton;
    LinearLayout okLayout;

    TextView titleView;
    TextView messageView;
    TextView buttonView;

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        return infl.inflate(R.layout.dialog_pro_level_already_active, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // These settings are reapplied on every onStart. A null window throws here, and
                // the catch skips the remaining settings.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // 0.74 darkens the screen behind the dialog to about three quarters. A 0.19
                // vertical margin with TOP gravity places the dialog's top about 19% down the
                // screen height.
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

        // This sits outside the try below, so a missing id makes onViewCreated throw instead of
        // being ignored.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // If any lookup returns null, setTypeface throws and the following views keep their layout
        // font. The exception is dropped.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            messageView = view.findViewById(R.id.tvDialogText1);
            messageView.setTypeface(App.fontRegular);
            // In this layout the button label is looked up under tvOk, not tvDialogButton.
            buttonView = view.findViewById(R.id.tvOk);
            buttonView.setTypeface(App.fontRegular);

        } catch (Exception e) {

        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be removed here, before the fragment places its view in the window,
        // because requestFeature fails once content exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
