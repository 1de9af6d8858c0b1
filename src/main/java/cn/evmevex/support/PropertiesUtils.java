package cn.evmevex.support;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /**
     * Reads key from the properties file assets/dir/file, for example
     * assets/yyxx_game/yyxx_cfg.properties. Gives null when the file or the key is missing.
     */
    public static String getValue4Properties(Context context, String file, String dir, String key) {
        Properties properties = new Properties();
        try (InputStream input = context.getAssets().open(dir + "/" + file)) {
            properties.load(input);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
