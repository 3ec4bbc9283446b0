package mellevex.layout.datasource;

import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.HashMap;
import java.util.Map;

/** The values of one record of a layout, by colid. */
public abstract class LayoutDataSource {
    protected String m_layoutType;
    /**
     * Also holds derived keys such as "colid.html" and "colid.checksum".
     */
    protected Map<String,String> m_values = new HashMap<String,String>();

    protected LayoutDataSource(String layoutType) {
        m_layoutType = layoutType;
    }

    /** The table of colid when it is one of the layout's tables, else null. */
    public abstract String getTableFor(String colid);

    public String getValue(String colid) {
        return m_values.get(colid);
    }

    public void setValue(String colid, String value) {
        m_values.put(colid, value);
    }

    public String getLayoutType() {
        return m_layoutType;
    }

    public boolean isEditable(FieldPointer field) {
        // Only a field whose table is one of the layout's tables can be edited.
        return getTableFor(field.m_sfieldID) != null;
    }

    public String getFormInputName(FieldPointer field) {
        // Layout type pacsStudy and colid report give "pacsStudy.report".
        return m_layoutType + "." + field.m_sfieldID;
    }
}
