/*
 * Tracks whether the spinner's dropdown is open and reports opening and closing to an optional
 * listener. performClick sets the flag and fires onSpinnerOpened; a later window-focus gain while
 * the flag is set goes through dismissPopup, which clears it and fires onSpinnerDismissed.
 * setSpinnerValues fills a plain string adapter that is created on first use.
 */
package flex.vpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

public class CustomSpinner extends AppCompatSpinner {

    public interface SpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerDismissed();
    }

    private ArrayAdapter<String> spinnerAdapter;

    private SpinnerEventsListener spinnerEventsListener;

    /**
     * Set only by performClick and cleared only by dismissPopup, so it follows clicks and focus
     * changes rather than the popup itself.
     */
    private boolean popupOpen = false;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPopupShowing() {
        return popupOpen;
    }

    /**
     * Public, so a caller can clear the flag and send the dismissed event itself; a null listener
     * just skips the event.
     */
    public void dismissPopup() {
        popupOpen = false;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerDismissed();
        }
    }

    public SpinnerEventsListener getSpinnerEventsListener() {
        return spinnerEventsListener;
    }

    /**
     * Regaining window focus while the flag says open is taken as the popup having closed;
     * hasWindowFocus is true when focus is gained.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isPopupShowing() && hasWindowFocus) {
            dismissPopup();
        }
    }

    @Override
    public boolean performClick() {
        // The flag and callback come before super.performClick, so the listener hears of the
        // opening before the base class shows the popup.
        popupOpen = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
        spinnerEventsListener = onSpinnerEventsListener;
    }

    public void setSpinnerValues(List<String> topicsList) {
        if (spinnerAdapter == null) {
            // The adapter is made and attached on the first call only; later calls append to it,
            // so passing the same list twice shows each entry twice.
            spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
            setAdapter(spinnerAdapter);
        }
        spinnerAdapter.addAll(topicsList);
    }

}
