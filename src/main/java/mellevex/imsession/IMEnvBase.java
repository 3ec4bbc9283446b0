/*
 * Reads properties resources from the classpath and turns a setting name into its value, which
 * other classes use to find their tables.
 */
package mellevex.imsession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings: the process environment, else the defaults shipped in imenv.properties.
 */
public class IMEnvBase {
    /**
     * Read once when the class initialises, so a failure here makes the whole class unusable.
     */
    private static Properties m_defaults = loadResource("/imenv.properties");

    public static Properties loadResource(String name) {
        Properties p = new Properties();
        try (InputStream in = IMEnvBase.class.getResourceAsStream(name)) {
            p.load(in);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read resource " + name, e);
        }
        return p;
    }

    public static String getEnv(String name) {
        String value = System.getenv(name);
        // Null when neither the environment nor the defaults define name.
        return value != null ? value : m_defaults.getProperty(name);
    }
}
