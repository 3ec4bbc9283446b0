package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** References held on a study, one row each in the references table. */
public class ReferenceCounter {
    public static void createReference(String type, String study, String name) throws SQLException {
        update("insert into " + IMEnvBase.getEnv("REFERENCETBL") + " (TYPE, STYIUID, NAME) values (?,?,?)",
            type, study, name);
    }

    public static void removeReference(String type, String study, String name) throws SQLException {
        update("delete from " + IMEnvBase.getEnv("REFERENCETBL") + " where TYPE=? and STYIUID=? and NAME=?",
            type, study, name);
    }

    /** Runs one statement with its values as parameters. */
    public static void update(String sql, String... values) throws SQLException {
        try (PreparedStatement st = IMEnv.getDB().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            st.executeUpdate();
        }
    }
}
