package mellevex.layout.datasource;

import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class DBLayoutFactory {
    /** Per layout type, the settings of the tables joined to its main table. */
    private static Properties m_joinedTables = IMEnvBase.loadResource("/layouttables.properties");

    /** A new data source on the layout's tables. */
    public static DBLayoutDataSource getDefaultDBLDS(IMSession session, String layoutType) {
        // An unknown layout type gives null tables and so a source with no tables.
        return new DBLayoutDataSource(layoutType, getTablesInLayout(session, layoutType));
    }

    /** The main table and the joined ones, null for an unknown layout type. */
    public static String[] getTablesInLayout(IMSession session, String layoutType) {
        LayoutDescriptor ld = LayoutDescriptor.getLD4LayoutType(layoutType);
        if (ld == null) {
            return null;
        }
        List<String> tables = new Vector<String>();
        // The main table always comes first.
        tables.add(ld.m_stable);
        String joined = m_joinedTables.getProperty(ld.m_slayoutType);
        if (joined != null) {
            for (String name : joined.split(",")) {
                // Each name is resolved through the environment; an unset one adds null.
                tables.add(IMEnvBase.getEnv(name.trim()));
            }
        }
        return tables.toArray(new String[0]);
    }

    public static List<String> getFieldIDs(String idField) {
        // The inverse of getIDField: "A,B" gives [A, B], as a fixed-size list.
        return Arrays.asList(idField.split(","));
    }
}
