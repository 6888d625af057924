/*
 * Shows a daily reward dialog for a day count, with an image for that day and a message naming 100
 * points per day. The count goes from newInstance into the arguments, then into days in
 * onCreateDialog, and then into the message and image in onViewCreated, which the fragment runs
 * after onCreateDialog. Tapping OK dismisses the dialog and then notifies the FinishCallback set
 * through setCallback; close only dismisses.
 */
package flex.vpn.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import flex.vpn.util.FinishCallback;

public class DailyRewardDialog extends DialogFragment {

    /**
     * dayImage is bound only inside the try in onViewCreated, just before updateDayImage needs it.
     */
    ImageView closeButton, dayImage;
    LinearLayout okButton;
    TextView titleText, text1Text, buttonText;
    /**
     * Stays 1 when no arguments exist. A Bundle without the "days" key gives 0.
     */
    int days = 1;

    /**
     * Not kept in the arguments, so it is null again after the system recreates the fragment.
     */
    FinishCallback callback = null;

    /**
     * Maps days 1 to 7 onto their drawables. Any other value, e.g. 0 or 8, falls through the
     * switch and keeps the day 1 image. dayImage must be bound first.
     */
    private void updateDayImage() {
        int dayResId = R.drawable.ic_daily_reward_1;

        switch (days) {
            case 1:
                dayResId = R.drawable.ic_daily_reward_1;
                break;
            case 2:
                dayResId = R.drawable.ic_daily_reward_2;
                break;
            case 3:
                dayResId = R.drawable.ic_daily_reward_3;
                break;
            case 4:
                dayResId = R.drawable.ic_daily_reward_4;
                break;
            case 5:
                dayResId = R.drawable.ic_daily_reward_5;
                break;
            case 6:
                dayResId = R.drawable.ic_daily_reward_6;
                break;
            case 7:
                dayResId = R.drawable.ic_daily_reward_7;
                break;
        }

        dayImage.setImageResource(dayResId);
    }

    public static DailyRewardDialog newInstance(int days) {
        DailyRewardDialog f = new DailyRewardDialog();

        Bundle args = new Bundle();
        args.putInt("days", days);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.dialog_daily_open_reward, container);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.74f;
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

        okButton = view.findViewById(R.id.llOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // dismiss() runs before onFinished(). Only OK triggers the callback; close does
                    // not.
                    dismiss();

                    if (callback != null) {
                        callback.onFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            titleText = view.findViewById(R.id.tvDialogTitle);
            titleText.setTypeface(App.fontBold);

            text1Text = view.findViewById(R.id.tvDialogText1);
            text1Text.setTypeface(App.fontRegular);

            buttonText = view.findViewById(R.id.tvDialogButton);
            buttonText.setTypeface(App.fontRegular);

            // Formats the string resource with the total, e.g. days = 3 passes 300.
            String receivePoints = getResources().getString(R.string.get_points_today, 100 * days);

            // Enlarge and colour the points amount inside the message
            int start = receivePoints.indexOf("" + days);
            // The span runs from the first occurrence of the day digits to just past the last "0"
            // in the text. If the text were "Get 300 points" with days = 3, start is the index of
            // "3" and end falls after "300". If an index is -1 or the two are out of order,
            // setSpan throws and the catch skips the text and the image.
            int end = receivePoints.lastIndexOf("0") + 1;

            SpannableString styledString = new SpannableString(receivePoints);
            // Both spans cover the same range: 1.35 times the normal size and the coral colour.
            // The flags argument 0 sets no span flags.
            styledString.setSpan(new RelativeSizeSpan(1.35f), start, end, 0);
            styledString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)), start, end, 0);

            text1Text.setText(styledString);

            dayImage = view.findViewById(R.id.ivDaysCount);
            // Runs last in the try, so any exception in the text steps above leaves the layout's
            // default image.
            updateDayImage();
        } catch (Exception e) {

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try {
            Bundle bundle = getArguments();
            // A null Bundle throws here; the exception is swallowed and days keeps 1.
            days = bundle.getInt("days");
        } catch (Exception e) {

        }

        return dialog;
    }

    /**
     * Only the OK button uses this callback, after dismissing.
     */
    public void setCallback(FinishCallback callback) {
        this.callback = callback;
    }

}
