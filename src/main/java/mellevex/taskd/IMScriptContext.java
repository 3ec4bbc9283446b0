package mellevex.taskd;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.SQLException;

/** What a running task script may do: queue child tasks in the task table. */
public class IMScriptContext {
    public void createChildTask(String operation, String command, String shell) throws SQLException {
        // Only the table name comes from the setting; the values are bound as parameters.
        IMEnv.update("insert into " + IMEnvBase.getEnv("TASKTBL")
            + " (OPERATION, COMMAND, SHELL) values (?,?,?)", operation, command, shell);
    }
}
