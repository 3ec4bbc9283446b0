package mellevex.imtables;

import mellevex.layout.datasource.DBLayoutDataSource;

import java.util.List;

/** From clauses of a data source's main table joined to other tables, each named by its SQL form. */
public class DBLDSWrapperSqlResult {
    /** Adds table to the tables joined to the main table. */
    public static void addTable(DBLayoutDataSource dblds, List<String> joins, String table) {
        // Skips the main table and duplicates, so each table is joined once and the main table
        // never joins itself.
        if (!table.equals(dblds.getMainTable()) && !joins.contains(table)) {
            joins.add(table);
        }
    }

    /** "MAINFORM natural join FORM ...". */
    public static String createNaturalFromClause(List<String> joins, DBLayoutDataSource dblds) {
        // A natural join matches on every column name the tables share, not only on the keys.
        StringBuilder from = new StringBuilder(dblds.getTableSqlform(dblds.getMainTable()));
        if (joins != null) {
            for (String table : joins) {
                from.append(" natural join ").append(dblds.getTableSqlform(table));
            }
        }
        return from.toString();
    }

    /** "MAINFORM join FORM on a.k=b.k ..." on the main table's key columns. */
    public static String createStrictFromClause(List<String> joins, DBLayoutDataSource dblds) {
        String mainTable = dblds.getMainTable();
        StringBuilder from = new StringBuilder(dblds.getTableSqlform(mainTable));
        if (joins != null) {
            // The keys are the main table's, so every joined table needs columns with the same db
            // names.
            List<String> keys = IMBaseFieldManager.staticGetIDFields(mainTable);
            for (String table : joins) {
                from.append(" join ").append(dblds.getTableSqlform(table));
                for (int i = 0; i < keys.size(); i++) {
                    String dbName = IMBaseFieldManager.staticGetDbName(keys.get(i));
                    // Main "STUDY as s", joined "SERIES as r" and key column STYIUID give " join
                    // SERIES as r on s.STYIUID=r.STYIUID".
                    from.append(i == 0 ? " on " : " and ")
                        .append(alias(dblds.getTableSqlform(mainTable))).append('.').append(dbName).append('=')
                        .append(alias(dblds.getTableSqlform(table))).append('.').append(dbName);
                }
            }
        }
        return from.toString();
    }

    /** The name that a SQL form gives its table: "STUDY as x" gives x, "STUDY" gives STUDY. */
    private static String alias(String form) {
        // With no space, lastIndexOf gives -1, so +1 gives 0 and the whole form.
        return form.substring(form.lastIndexOf(' ') + 1);
    }
}
