package mellevex.layout.datasource.pointer;

import mellevex.layout.LayoutPart;

/**
 * A variable of a layout container: "colid", or "func(macroID)" / "func(macroID.colid)" for an
 * aggregate over the rows of the macro macroID.
 */
public class FieldPointer {
    public LayoutPart m_container;
    public String m_sAggregateFunction = null;
    public String m_smacroID = null;
    public String m_sfieldID = null;

    public FieldPointer(LayoutPart container, String var) {
        m_container = container;
        int open = var.indexOf('(');
        // Without both an opening '(' and a closing ')', the whole text is a colid.
        if (open == -1 || !var.endsWith(")")) {
            m_sfieldID = var;
            return;
        }
        m_sAggregateFunction = var.substring(0, open);
        String inner = var.substring(open + 1, var.length() - 1);
        int dot = inner.indexOf('.');
        // Splits at the first dot. "sum(series.sernum)" gives sum, series and sernum;
        // "count(series)" leaves the field null.
        m_smacroID = dot == -1 ? inner : inner.substring(0, dot);
        m_sfieldID = dot == -1 ? null : inner.substring(dot + 1);
    }
}
