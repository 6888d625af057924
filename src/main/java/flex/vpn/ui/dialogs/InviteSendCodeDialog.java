/*
 * Shows the user's own invite code and offers three ways to pass it on: copying it to the
 * clipboard, sharing it through the system send action, or tapping the hint, which copies it and
 * then asks the host to rate the app. onCreateView stores the host activity in a field. The copy
 * and share handlers and the final code lookup all read through that field, so they depend on
 * onCreateView having run first. onViewCreated binds the views, styles the texts and fills the
 * code from preferences. onStart sizes and places the window, and onCreateDialog removes its
 * title.
 */
package flex.vpn.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.util.PrefsUtils;

public class InviteSendCodeDialog extends DialogFragment {
    ImageView closeButton;
    LinearLayout copyCodeLayout;
    LinearLayout shareLayout;
    LinearLayout okLayout;
    TextView titleView;
    TextView descriptionView;
    TextView copyHintView;
    TextView buttonView;
    TextView codeView;

    /**
     * Assigned from getActivity() in onCreateView. Clipboard, toast and share all read resources through it,
     * so they rely on onCreateView having run.
     */
    Activity activity;

    /**
     * The label is the app name and the copied text is whatever codeView shows, which
     * onViewCreated has already lowercased. Any exception is swallowed, including a null activity,
     * and then no toast appears.
     */
    private void copyCodeToClipboard() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(activity.getResources().getString(R.string.app_name), codeView.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(activity, R.string.code_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invite_send_code, container);

        activity = getActivity();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // The window fills the screen width and wraps its height. Because this sits in
                // onStart, it is applied again each time the fragment starts.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // dimAmount darkens the activity behind the dialog. verticalMargin is a fraction
                // of the container height, so with TOP gravity a 2000 px screen puts the dialog
                // about 220 px down.
                wlp.dimAmount = 0.74f;
                wlp.verticalMargin = 0.11f;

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

        // codeView is looked up outside the styling try block, so the code can still be set at the
        // end even if styling fails. It is looked up again further down, which does no harm.
        codeView=view.findViewById(R.id.tvCode);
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
        // OK only closes the dialog; nothing is reported to the host.
        okLayout=view.findViewById(R.id.llOk);
        okLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    dismiss();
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
            copyHintView= view.findViewById(R.id.tvDialogText2);
            copyHintView.setTypeface(App.fontRegular);
            // Tapping the hint copies the code and then calls rateApp, which requires the host
            // from getActivity() to be a NavigationActivity. A failed cast is swallowed without output.
            copyHintView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    try {
                        copyCodeToClipboard();

                        ((NavigationActivity)getActivity()).rateApp();
                    }
                    catch (Exception e) {}
                }
            });
            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);
            codeView=view.findViewById(R.id.tvCode);
            codeView.setTypeface(App.fontRegular);

            try {
                // The highlighted span runs from the first '1' to the last '0', inclusive. For
                // "Get 10000 points", begin is 4 and end is 9, which covers "10000". Any earlier
                // '1' or later '0' widens the span. If there is no '1', begin is -1, setSpan
                // throws, and the layout's own text stays.
                String original=getResources().getString(R.string.invite_your_friend_and_receive_10000_points_both);
                int begin=original.indexOf("1");
                int end=original.lastIndexOf("0")+1;
                SpannableString ss=new SpannableString(original);
                ss.setSpan(new RelativeSizeSpan(1.35f), begin, end, 0); // set size
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)), begin, end, 0);
                descriptionView.setText(ss);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String original=getResources().getString(R.string.copy_code_and_send_to_your_friend_1);
                String next=getResources().getString(R.string.copy_code_and_send_to_your_friend_12);
                // The two strings are joined with one space, and only the second part is coloured
                // and underlined. For "Copy code" plus "here", begin is 10 and end is 14.
                int begin=original.length()+1;
                int end=(original+" "+next).length();
                SpannableString ss=new SpannableString(original+" "+next);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)), begin, end, 0);
                ss.setSpan(new UnderlineSpan(), begin, (original+" "+next).length(), 0);
                copyHintView.setText(ss);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the hint, this copies only and does not call rateApp.
        copyCodeLayout=view.findViewById(R.id.llCopyCode);
        copyCodeLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                copyCodeToClipboard();
            }
        });
        shareLayout=view.findViewById(R.id.llShare);
        shareLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try {
                    // The code is lowercased again before being formatted into send_code_text. The
                    // intent is started directly without a chooser, so if no app can handle it,
                    // the exception is swallowed and nothing happens.
                    String text=activity.getResources().getString(R.string.send_code_text, codeView.getText().toString().toLowerCase());

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
                catch (Exception e) {}
            }
        });
        // The code is read from the keyUserInviteCode preference, falling back to "1234567" when
        // unset, and is lowercased. This runs after every listener is attached.
        codeView.setText(PrefsUtils.getStringPref("keyUserInviteCode", "1234567", activity).toLowerCase());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before content is set, so it runs on the fresh dialog that
        // super returns, before the fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
