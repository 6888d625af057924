package flex.vpn.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.ui.NavigationActivity;
import flex.vpn.util.InviteCodeCallback;

/**
 * Dialog where the user types a friend's invite code. A valid code goes to
 * NavigationActivity.sendInviteCode, and the listener set through setListener hears about every
 * dismissal.
 */
public class InviteEnterCodeDialog extends DialogFragment {
    ImageView closeButton;
    LinearLayout claimLayout;
    TextView titleView;
    TextView descriptionView;
    TextView buttonView;
    EditText codeInput;

    InviteCodeCallback inviteListener;

    /**
     * No arguments are stored, so the caller attaches the listener with setListener after creating
     * the fragment.
     */
    public static InviteEnterCodeDialog newInstance() {
        InviteEnterCodeDialog frag = new InviteEnterCodeDialog();
        return frag;
    }

    /**
     * Only a code of exactly 7 characters is sent; any other length, including empty input, shows
     * the wrong-code toast. dismiss() runs before the cast, so if the host from getActivity() is not a
     * NavigationActivity, dismiss() has already run when the ClassCastException is caught and printed.
     */
    private void submitInviteCode() {
        try {
            String code=codeInput.getText().toString();
            // Only the length is checked; the characters themselves are not inspected here.
            if (code.length()==7) {
                dismiss();
                ((NavigationActivity)getActivity()).sendInviteCode(code);
            }
            else
                Toast.makeText(getActivity(), R.string.wrong_invite_code, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invite_enter_code, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Full width with content height. The window background is made fully transparent
                // so that only the layout's own drawing shows.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // The activity behind is dimmed at 0.74. verticalMargin is a fraction of the
                // screen height, so with TOP gravity a 2000 px tall screen puts the dialog about
                // 320 px from the top.
                wlp.dimAmount = 0.74f;
                wlp.verticalMargin = 0.16f;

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
                submitInviteCode();
            }
        });
        try {
            codeInput = view.findViewById(R.id.etCode);
            codeInput.setTypeface(App.fontRegular);
            codeInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on key press
                        submitInviteCode();
                        // Only the Enter key-down is consumed. The matching key-up returns false
                        // below and gets the EditText's default handling.
                        return true;
                    }
                    return false;
                }
            });

            titleView = view.findViewById(R.id.tvDialogTitle);
            titleView.setTypeface(App.fontBold);
            descriptionView= view.findViewById(R.id.tvDialogText1);
            descriptionView.setTypeface(App.fontRegular);
            buttonView = view.findViewById(R.id.tvDialogButton);
            buttonView.setTypeface(App.fontRegular);

            try {
                // Highlights everything from the first '1' through the last '0', for example begin
                // 4 and end 9 in "get 10000 points". If the string has no '1', begin is -1,
                // setSpan throws, and the description keeps its layout text.
                String original=getResources().getString(R.string.enter_your_friends_invite_code);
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
        // requestFeature only works before the window's content is added, so it has to happen here
        // and not in onViewCreated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * onDismissed is called on every dismissal, whatever closed the dialog. If no listener was set,
     * the NullPointerException is caught and nothing happens.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            inviteListener.onDismissed();
        }
        catch (Exception e) {}
    }

    /**
     * The listener lives only in this field, so a fragment recreated by the system has none until
     * setListener is called again.
     */
    public void setListener(InviteCodeCallback inviteListener) {
        this.inviteListener=inviteListener;
    }
}
