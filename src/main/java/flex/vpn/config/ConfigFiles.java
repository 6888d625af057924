package flex.vpn.config;

import android.content.Context;

/**
 * Where a config is found on the API server.
 */
public class ConfigFiles {

    /**
     * The API's flex-server call finds a config by its name alone, so the path is the name.
     */
    public static String getConfigPath(Context context, String fileName) {
        return fileName;
    }
}
