/*
 * Drives the free points screen through Robolectric against the test's ApiServer to check invite
 * codes. Entering another user's code credits both accounts and hides the entry tile. Bad, unknown
 * or already used codes are refused with a toast and no points move. The entry tile shows only in
 * the first three days after the first run. The invite dialog shows, copies and shares the user's
 * own code. Every test opens the screen with openFreePoints, and enterCode waits for the API calls
 * to finish before the assertions read the server and the screen.
 */
package flex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import flex.vpn.ui.dashboard.ClaimFreePointsFragment;
import flex.vpn.ui.dialogs.InviteEnterCodeDialog;
import flex.vpn.ui.dialogs.InviteSendCodeDialog;

import server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Entering a friend's invite code, and inviting a friend with one's own. */
public class InviteTest extends PointsTestSupport {

    /**
     * The server balance is set to 100 before launch, so the point checks below count from 100: an
     * accepted code takes the user to 10100, a bonus of 10000.
     */
    private void openFreePoints() {
        open(100, R.id.llClaimFreePoints, ClaimFreePointsFragment.class);
    }

    /**
     * settle() waits twice for in-flight HTTP calls, so both the claim call and any call its
     * answer starts have finished before the caller asserts.
     */
    private void enterCode(String code) {
        click(R.id.llEnterCode);
        InviteEnterCodeDialog dialog = dialog(InviteEnterCodeDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.etCode)).setText(code);
        clickIn(dialog, R.id.llClaim);
        settle();
    }

    @Test
    public void friendsCodeIsAccepted() {
        ApiServer.User friend = server.user("other");
        openFreePoints();
        assertEquals(View.VISIBLE, view(R.id.llEnterCode).getVisibility());
        // The test sets no first-run time here, and the timer reads "2 days" of the three-day
        // window that codeTileOnlyInTheFirstThreeDays traces.
        assertEquals("2 days", text(R.id.tvCodeTimer));
        enterCode(friend.invite);
        assertTrue(ShadowToast.showedToast("Invitation code activated"));
        assertEquals(1, user().inviteActive);
        assertEquals(10100, user().points);
        assertEquals(10100, friend.points);
        assertEquals("10100", text(R.id.tvCoinCount));
        assertEquals(View.GONE, view(R.id.llEnterCode).getVisibility());
    }

    @Test
    public void wrongUnknownAndUsedCodesAreRefused() {
        ApiServer.User friend = server.user("other");
        openFreePoints();
        // This six-digit code gets a different refusal from the seven-digit unknown code below.
        // The dialog stays open after a refusal, so it is closed before enterCode opens a new one.
        enterCode("123456");
        assertEquals("Wrong invite code", ShadowToast.getTextOfLatestToast());
        clickIn(dialog(InviteEnterCodeDialog.class), R.id.ivCloseDialog);

        enterCode("0000000");
        assertTrue(ShadowToast.showedToast("Invite code not found"));
        assertEquals(100, user().points);
        assertEquals(View.VISIBLE, view(R.id.llEnterCode).getVisibility());

        // Activated meanwhile from another install of this user; the screen opened again.
        user().inviteActive = 1;
        // The screen is built again so that it reads the stored state. The tile can still be used,
        // and the server's answer decides the refusal.
        reopenFreePoints();
        enterCode(friend.invite);
        assertTrue(ShadowToast.showedToast("Invite code already activated"));
        assertEquals(100, user().points);
        assertEquals(100, friend.points);
        // Only a screen built after the refusal hides the tile.
        reopenFreePoints();
        assertEquals(View.GONE, view(R.id.llEnterCode).getVisibility());
    }

    @Test
    public void codeTileOnlyInTheFirstThreeDays() {
        // 24*60+1 minutes is one day and one minute since the first run, so the timer shows "1
        // day" left.
        prefs("keyFirstRunTime", minutesAgo(24 * 60 + 1));
        openFreePoints();
        assertEquals(View.VISIBLE, view(R.id.llEnterCode).getVisibility());
        assertEquals("1 day", text(R.id.tvCodeTimer));

        // 3*24*60+1 = 4321 minutes, just past three days, so both the tile and its timer are
        // hidden.
        prefs("keyFirstRunTime", minutesAgo(3 * 24 * 60 + 1));
        reopenFreePoints();
        assertEquals(View.GONE, view(R.id.llEnterCode).getVisibility());
        assertEquals(View.GONE, view(R.id.llCodeTimer).getVisibility());
    }

    @Test
    public void inviteFriendShowsCopiesAndSharesTheCode() {
        openFreePoints();
        click(R.id.llInviteFriend);
        InviteSendCodeDialog dialog = dialog(InviteSendCodeDialog.class);
        String code = user().invite;
        assertEquals(code, textIn(dialog, R.id.tvCode));

        clickIn(dialog, R.id.llCopyCode);
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied to clipboard", ShadowToast.getTextOfLatestToast());

        clickIn(dialog, R.id.llShare);
        // The intent passed to startActivity is read back from the activity's shadow.
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
