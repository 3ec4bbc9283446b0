package mellevex.layout.datasource;

import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The record of a layout container and, per macro id, the rows that the macro shows. */
public class ContainerDataSource {
    protected Map<String,String> m_values = new HashMap<String,String>();
    /**
     * Per macro id, the rows in the order they were added.
     */
    protected Map<String,List<ContainerDataSource>> m_rows = new HashMap<String,List<ContainerDataSource>>();

    public void setValue(String colid, String value) {
        m_values.put(colid, value);
    }

    public void addRow(String macroID, ContainerDataSource row) {
        m_rows.computeIfAbsent(macroID, k -> new Vector<ContainerDataSource>()).add(row);
    }

    /**
     * A plain colid gives the record's value; count, sum, min, max and avg work on the rows'
     * values of the colid; lexmin and lexmax give the smallest and largest text of the rows'
     * values of the macro's "content" variable.
     */
    public String getValue(FieldPointer p) {
        String func = p.m_sAggregateFunction;
        if (func == null) {
            return m_values.get(p.m_sfieldID);
        }
        String colid = p.m_sfieldID;
        if ("lexmin".equals(func) || "lexmax".equals(func)) {
            // lexmin and lexmax ignore the pointer's colid. The macro must exist in the tree,
            // because getDescendant gives null otherwise and this line throws.
            colid = p.m_container.getRoot().getDescendant(p.m_smacroID).getProperty("content");
        }
        List<String> values = new Vector<String>();
        for (ContainerDataSource row : m_rows.getOrDefault(p.m_smacroID, new Vector<ContainerDataSource>())) {
            String value = colid == null ? "" : row.m_values.get(colid);	// count(macroID) counts rows
            // A row without the colid is left out of every function, including count.
            if (value != null) {
                values.add(value);
            }
        }
        if ("count".equals(func)) {
            // Count comes before the empty check, so no rows give "0", not null.
            return String.valueOf(values.size());
        }
        if (values.isEmpty()) {
            // Every other function gives null when no row has a value.
            return null;
        }
        String lex = values.get(0);
        // max starts at -MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not
        // the lowest value.
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (String value : values) {
            // This compares text: "10" sorts before "9".
            if ("lexmin".equals(func) ? value.compareTo(lex) < 0 : value.compareTo(lex) > 0) {
                lex = value;
            }
            if (!func.startsWith("lex")) {
                // Each value must parse as a double, or NumberFormatException is thrown. An
                // unknown function also parses them before it fails.
                double d = Double.parseDouble(value);
                sum += d;
                min = Math.min(min, d);
                max = Math.max(max, d);
            }
        }
        switch (func) {
            case "lexmin": case "lexmax": return lex;
            case "sum": return number(sum);
            case "min": return number(min);
            case "max": return number(max);
            // Values 1, 2 and 4 give "2.3333333333333335"; values 1, 2 and 3 give "2".
            case "avg": return number(sum / values.size());
        }
        throw new IllegalArgumentException("Unknown aggregate function: " + func);
    }

    private static String number(double d) {
        // A whole value prints without ".0", so 6.0 gives "6".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
