/*
 * Shows a dialog fragment that gives a fixed notice. onCreateDialog removes the title,
 * onCreateView inflates the layout, onViewCreated connects the two buttons and sets fonts, and
 * onStart sizes and places the window. Nothing is reported back to the caller or the activity.
 * Exceptions from window setup and clicks are printed, and font errors are dropped.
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
 * Dialog built from the dialog_video_closed_to_early layout. The close icon and the OK row behave
 * the same way and only call dismiss().
 */
public class VideoClosedTooEarlyDialog extends androidx.fragment.app.DialogFragment {

    ImageView closeButton;
    LinearLayout okLayout;

    TextView titleView;
    TextView messageView;
    TextView text2View;
    TextView buttonView;

    /**
     * This returns a new instance with no arguments Bundle attached.
     */
    public static VideoClosedTooEarlyDialog newInstance() {
        VideoClosedTooEarlyDialog dialog = new VideoClosedTooEarlyDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        return infl.inflate(R.layout.dialog_video_closed_to_early, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // This is reapplied on each onStart. If getWindow() is null, this line throws, and
                // the catch skips every later setting.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // 0.74 dims the content behind on the 0 to 1 scale. 0.19 with TOP gravity places
                // the dialog about 19% down the screen height.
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

        // No try covers this lookup, so a null view makes onViewCreated throw.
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

        // This is the same as the close icon: a click dismisses the dialog and does nothing more.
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

        // These run in order, so a null lookup leaves the later views in their layout font, and
        // the exception is dropped.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            messageView = view.findViewById(R.id.tvDialogText1);
            messageView.setTypeface(App.fontRegular);

            text2View = view.findViewById(R.id.tvDialogText2);
            // The second text line is bold like the title, while the first message line uses the
            // regular font.
            text2View.setTypeface(App.fontBold);

            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);
        } catch (Exception e) {

        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title must be removed here because requestFeature fails once the window has content,
        // and the fragment adds that content after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
