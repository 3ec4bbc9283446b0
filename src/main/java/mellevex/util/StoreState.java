/*
 * Caches one study's name and value pairs. load refreshes the cache from the table. modify merges
 * "--name value" pairs into the cache and writes every cached name back, so load should come first
 * to keep stored values that modify does not set.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/** The saved state of a study: name and value rows in the store-state table. */
public class StoreState {
    private String m_study;
    private Properties m_state = new Properties();

    public StoreState(String study) {
        m_study = study;
    }

    public void load() throws SQLException {
        // Clearing first drops names that are no longer stored.
        m_state.clear();
        try (PreparedStatement st = IMEnv.getDB().prepareStatement(
                "select NAME, VALUE from " + IMEnvBase.getEnv("STORESTATETBL") + " where STYIUID=?")) {
            st.setString(1, m_study);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                m_state.setProperty(rs.getString(1), rs.getString(2));
            }
        }
    }

    /** Sets each "--name value" pair of v, then saves the state. */
    public void modify(Vector<String> v) throws SQLException {
        // Steps by pairs; i + 1 < size skips an odd last word. substring(2) strips the dashes:
        // "--color", "red" sets color=red.
        for (int i = 0; i + 1 < v.size(); i += 2) {
            m_state.setProperty(v.get(i).substring(2), v.get(i + 1));
        }
        // Writes every cached name, not only the changed ones, one statement each.
        for (String name : m_state.stringPropertyNames()) {
            IMEnv.update("replace into " + IMEnvBase.getEnv("STORESTATETBL")
                + " (STYIUID, NAME, VALUE) values (?,?,?)", m_study, name, m_state.getProperty(name));
        }
    }
}
