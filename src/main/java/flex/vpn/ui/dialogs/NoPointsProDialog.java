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
 * Inflates dialog_no_points_for_pro. Each button reports through PopupCallback: claim calls
 * onClaim, yes calls onYes, no calls onNo. The close button reports nothing.
 */
public class NoPointsProDialog extends DialogFragment {
    ImageView closeButton;
    LinearLayout claimLayout;
    LinearLayout yesLayout;
    LinearLayout noLayout;
    TextView titleView;
    TextView descriptionView;
    TextView subtitleView;
    TextView buttonView;
    TextView yesText;
    TextView noText;

    /**
     * Optional listener; every handler checks it for null. It is held only in this field, so it
     * does not survive the system recreating the fragment.
     */
    PopupCallback pointsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_points_for_pro, container);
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
                // Same dim (0.74) and top margin (0.19) as the other points dialogs.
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
                    dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        claimLayout=view.findViewById(R.id.llClaim);
        claimLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    // dismiss() runs before the callback in each handler, so if dismiss() throws, the
                    // callback is skipped and the exception is printed.
                    dismiss();
                    if (pointsListener !=null)
                        pointsListener.onClaim();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        yesLayout=view.findViewById(R.id.llYes);
        yesLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    dismiss();
                    if (pointsListener !=null)
                        pointsListener.onYes();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        noLayout=view.findViewById(R.id.llNo);
        noLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    dismiss();
                    if (pointsListener !=null)
                        pointsListener.onNo();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A missing view throws here and stops the remaining typeface setup silently. All four
        // click listeners are attached before this block.
        try {
            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            descriptionView= view.findViewById(R.id.tvDialogText1);
            descriptionView.setTypeface(App.fontRegular);
            subtitleView= view.findViewById(R.id.tvDialogText2);
            subtitleView.setTypeface(App.fontBold);
            yesText= view.findViewById(R.id.tvYes);
            yesText.setTypeface(App.fontRegular);
            noText= view.findViewById(R.id.tvNo);
            noText.setTypeface(App.fontRegular);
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
    /**
     * Call this after creating the dialog. Passing null makes every button except close just call
     * dismiss().
     */
    public void setListener(PopupCallback listener) {
        this.pointsListener=listener;
    }
}
