package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * An input of a layout page for the field of its "field" property. A rich text is kept beside its
 * field in the data source: its HTML under "colid.html", and under "colid.checksum" the checksum
 * of the plain text that the HTML was made from.
 */
public abstract class TextInputMacro extends LayoutPart {
    protected FieldPointer m_field = null;

    public TextInputMacro(LayoutPart parent) { super(parent); }

    /**
     * Must run before getValue and getHtml, because it is the only place that sets m_field.
     */
    public void checkProperties() throws IMException {
        String field = getProperty("field");
        if (field == null) {
            throw new IMException("Missing property \"field\" in " + getClass().getSimpleName());
        }
        // The container is this macro, so macro lookups start from the root of this macro's tree.
        m_field = new FieldPointer(this, field);
    }

    public abstract String getHtml(String fieldId, OperatingMode mode, LayoutDataSource ds, String placeHolder);

    protected abstract String getValue(LayoutDataSource ds);

    /** The field's value, placeHolder when it has none. */
    protected String getValue(LayoutDataSource ds, String placeHolder) {
        String value = ds.getValue(m_field.m_sfieldID);
        // An empty value also counts as having none.
        return value == null || value.isEmpty() ? placeHolder : value;
    }

    protected String getHTMLValue(LayoutDataSource ds) {
        return ds.getValue(m_field.m_sfieldID + ".html");
    }

    protected String getChecksum(LayoutDataSource ds) {
        return ds.getValue(m_field.m_sfieldID + ".checksum");
    }

    public static String createChecksum(String text) {
        CRC32 crc = new CRC32();
        // UTF-8, so the checksum does not depend on the platform charset.
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // Lowercase hex without leading zeros. Compare only with checksums made by this method.
        return Long.toHexString(crc.getValue());
    }

    /** Whether checksum was made from value. */
    public static boolean isEquivalent(String value, String checksum) {
        // False means the stored HTML was not made from the current plain text.
        return createChecksum(value).equals(checksum);
    }

    protected String getFieldUIName(String colid) {
        return IMBaseFieldManager.staticGetLabel(colid);
    }
}
