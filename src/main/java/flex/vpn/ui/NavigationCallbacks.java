/*
 * Lists the screen, dialog, drawer, points and app-level actions that NavigationActivity
 * implements, so they can be invoked through this type alone.
 */
package flex.vpn.ui;

import flex.vpn.util.UpdateListener;

public interface NavigationCallbacks {

	void showUpdateDialog();

	void showInviteSendCodeDialog();

	void restartApp();

	void rateApp();

	void lockDrawer();

	void sendFeedback();

	void showHomeScreen();

	void showFreePointsScreen();

	void showPointsScreen(boolean isProActive);

	void unlockDrawer();

	void showNoInternetDialog();

	void changePoints(int points, UpdateListener listener);

	void showHomeWithServer(String serverIp);
}
