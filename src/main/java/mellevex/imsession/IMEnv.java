package mellevex.imsession;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class IMEnv extends IMEnvBase {
    /**
     * Opened on first use and opened again when found closed. All callers share it.
     */
    private static Connection m_db = null;

    /** The value of key in a key=value file, null when the file or the key is missing. */
    public static String getConfigProperty(String file, String key) {
        Properties p = new Properties();
        try (FileReader in = new FileReader(file)) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is treated like a missing key.
            return null;
        }
        return p.getProperty(key);
    }

    public static String getConfigProperty(String file, String key, String dflt) {
        String value = getConfigProperty(file, key);
        return value != null ? value : dflt;
    }

    /** The one shared database connection. */
    public static synchronized Connection getDB() throws SQLException {
        if (m_db == null || m_db.isClosed()) {
            m_db = DriverManager.getConnection(getEnv("DBURL"), getEnv("DBUSER"), getEnv("DBPASSWORD"));
        }
        return m_db;
    }

    /** Runs one statement with its values as parameters. */
    public static void update(String sql, String... values) throws SQLException {
        try (PreparedStatement st = getDB().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC indices start at 1: values[0] binds the first '?'.
                st.setString(i + 1, values[i]);
            }
            st.executeUpdate();
        }
    }
}
