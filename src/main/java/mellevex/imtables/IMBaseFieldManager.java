/*
 * Keeps each field definition as its split parts in a static map, built once from the resource.
 * The table part is resolved through a setting. Each single-field accessor picks one part by
 * index, and the key look-up scans the whole map.
 */
package mellevex.imtables;

import mellevex.imsession.IMEnvBase;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The field definitions of fields.properties: colid=table setting|db name|db type|type|label[|key].
 * A date-and-time field has a two-column db name "DATECOL,TIMECOL".
 */
public class IMBaseFieldManager {
    /**
     * A sorted map, so staticGetIDFields returns key colids in colid order, which fixes the order
     * of join conditions and of getIDField's list.
     */
    private static Map<String,String[]> m_fields = new TreeMap<String,String[]>();

    static {
        Properties p = IMEnvBase.loadResource("/fields.properties");
        for (String colid : p.stringPropertyNames()) {
            // The bar is escaped because split takes a regex; trailing empty parts are dropped.
            String[] f = p.getProperty(colid).split("\\|");
            // Replaces the setting name by its value, so table comparisons use real table names.
            f[0] = IMEnvBase.getEnv(f[0]);
            m_fields.put(colid, f);
        }
    }

    private static String get(String colid, int i) {
        String[] f = colid == null ? null : m_fields.get(colid);
        // Null for a null or unknown colid.
        return f == null ? null : f[i];
    }

    public static String staticGetTable(String colid) { return get(colid, 0); }

    public static String staticGetDbName(String colid) { return get(colid, 1); }

    public static String staticGetDbType(String colid) { return get(colid, 2); }

    public static String staticGetType(String colid) { return get(colid, 3); }

    public static String staticGetLabel(String colid) { return get(colid, 4); }

    /**
     * One db name per colid, in the same order, with null for unknown colids.
     */
    public static List<String> staticGetDbName(List<String> colids) {
        List<String> ret = new Vector<String>();
        for (String colid : colids) {
            ret.add(staticGetDbName(colid));
        }
        return ret;
    }

    /** The colids of the table's key fields. */
    public static List<String> staticGetIDFields(String table) {
        List<String> ret = new Vector<String>();
        for (Map.Entry<String,String[]> e : m_fields.entrySet()) {
            String[] f = e.getValue();
            // A key field has a sixth part "key"; five-part definitions are never keys.
            if (f[0].equals(table) && f.length > 5 && "key".equals(f[5])) {
                ret.add(e.getKey());
            }
        }
        return ret;
    }
}
