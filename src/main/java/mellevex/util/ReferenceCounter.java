/*
 * Adds and deletes reference rows keyed by type, study and name in the table named by the
 * REFERENCETBL setting, through IMEnv's shared connection.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.SQLException;

/** References held on a study, one row each in the references table. */
public class ReferenceCounter {
    public static void createReference(String type, String study, String name) throws SQLException {
        IMEnv.update("insert into " + IMEnvBase.getEnv("REFERENCETBL") + " (TYPE, STYIUID, NAME) values (?,?,?)",
            type, study, name);
    }

    public static void removeReference(String type, String study, String name) throws SQLException {
        // Deletes every row matching all three values, so repeated references are all removed at
        // once.
        IMEnv.update("delete from " + IMEnvBase.getEnv("REFERENCETBL") + " where TYPE=? and STYIUID=? and NAME=?",
            type, study, name);
    }
}
