package flex.vpn.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names a server's config and checks that the app was installed from the store.
 */
public class ConfigPaths {

    /**
     * A server's config is named by the server's ip, as served in the server list.
     */
    public static String getFileName(Context context, String serverIp) {
        return serverIp;
    }

    /**
     * True only when the store installed this app (its installer is Google Play); a side-loaded
     * or copied install gives false.
     */
    public static boolean isValidInstall(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String installer = packageManager.getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }
}
