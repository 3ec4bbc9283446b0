package mellevex.types.date;

public class IMTypeDA_TM extends IMTypeDate {
    /** Turns MariaDB's DATE/TIME text of expr ("2024-01-02_12:30:00") into "20240102_123000". */
    public static String getMySQLClause(String expr) {
        // expr is inserted unquoted, so it must be SQL text, not a value.
        return "REPLACE(REPLACE(" + expr + ",'-',''),':','')";
    }
}
