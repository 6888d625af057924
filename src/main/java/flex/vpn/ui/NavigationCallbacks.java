package flex.vpn.ui;

import flex.vpn.util.UpdateListener;

/**
 * Actions that screens and dialogs request from the hosting activity, implemented by
 * NavigationActivity.
 */
public interface NavigationCallbacks {

	void showUpdateDialog();

	void showSettingsDialog();

	void restartApp();

	void rateApp();

	void lockDrawer();

	void sendFeedback();

	void showHomeScreen();

	void showFreePointsScreen();

	void showLevelScreen(boolean isProActive);

	void unlockDrawer();

	void showHelpDialog();

	void handleAction(int action, UpdateListener listener);

	void showHomeWithAction(String action);
}
