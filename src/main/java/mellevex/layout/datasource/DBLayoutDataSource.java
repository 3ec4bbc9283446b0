/*
 * Decides which fields are editable: those whose table is one of the layout's tables. The main
 * table comes from the layout descriptor, and each table's SQL form, defaulting to its name, feeds
 * the from clauses.
 */
package mellevex.layout.datasource;

import mellevex.imtables.IMBaseFieldManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A layout data source on database tables, each named in SQL by its SQL form. */
public class DBLayoutDataSource extends LayoutDataSource {
    protected List<String> m_tables;
    protected Map<String,String> m_sqlforms = new HashMap<String,String>();

    public DBLayoutDataSource(String layoutType, String[] tables) {
        super(layoutType);
        // A null array becomes an empty list, so every colid then gets a null table.
        m_tables = tables == null ? Arrays.<String>asList() : Arrays.asList(tables);
    }

    public String getMainTable() {
        return LayoutDescriptor.getLD4LayoutType(m_layoutType).m_stable;
    }

    public String getTableFor(String colid) {
        String table = IMBaseFieldManager.staticGetTable(colid);
        // Null for unknown colids and for tables outside the layout, which makes the field not
        // editable.
        return m_tables.contains(table) ? table : null;
    }

    public String getIDField(String table) {
        // Two key colids give "a,b", which DBLayoutFactory.getFieldIDs splits back.
        return String.join(",", IMBaseFieldManager.staticGetIDFields(table));
    }

    public void setTableSqlform(String table, String form) {
        m_sqlforms.put(table, form);
    }

    public String getTableSqlform(String table) {
        // Without a form the table name itself is used.
        return m_sqlforms.getOrDefault(table, table);
    }
}
