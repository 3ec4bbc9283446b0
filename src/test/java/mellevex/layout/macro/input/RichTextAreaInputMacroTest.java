/*
 * Tests how RichTextAreaInputMacro renders the "report" field. Editing a pacsStudy writes a
 * writeRichText script, while viewing, or any schOrder layout, wraps the HTML in an rteIntDiv DIV.
 * The stored checksum decides whether the stored HTML or an escaped form of the plain value is
 * shown. Also covers cleanUpHTML, the missing-field check and the include/init output.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.DBLayoutFactory;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.*;

public class RichTextAreaInputMacroTest {
    /**
     * The macro sits on a detached LayoutPart. WIDTH is set only when given, and checkProperties
     * runs last, as getHtml needs the properties checked.
     */
    static RichTextAreaInputMacro macro(String width) throws IMException {
        RichTextAreaInputMacro m = new RichTextAreaInputMacro(new LayoutPart(null));
        m.setProperty("field", "report");
        if (width != null) {
            m.setProperty(RichTextAreaInputMacro.WIDTH, width);
        }
        m.checkProperties();
        return m;
    }

    /**
     * The checksum is computed from checksumOf, not from value, so a case can make it match or
     * mismatch the plain value.
     */
    static DBLayoutDataSource report(String layoutType, String value, String html, String checksumOf) {
        DBLayoutDataSource ds = DBLayoutFactory.getDefaultDBLDS(null, layoutType);
        ds.setValue("report", value);
        ds.setValue("report.html", html);
        ds.setValue("report.checksum", TextInputMacro.createChecksum(checksumOf));
        return ds;
    }

    @Test
    public void editingWritesRichTextScript() throws Exception {
        DBLayoutDataSource ds = report("pacsStudy", "Its ok", "<b>It's</b>\nok\\</script>", "Its ok");
        // In the JS literal, ' becomes &#39;, "</" becomes "<\/" so that the script block stays
        // open, the newline becomes a space, and the backslash is doubled; the width '80%' and
        // true follow.
        assertEquals("<script language=\"JavaScript\" type=\"text/javascript\">\nwriteRichText('pacsStudy.report',"
            + " '<b>It&#39;s<\\/b> ok\\\\<\\/script>', '', '80%', true);\n</script>",
            macro("80%").getHtml("report", OperatingMode.EDITING, ds, null));
    }

    @Test
    public void viewingOrNotEditableShowsDiv() throws Exception {
        DBLayoutDataSource ds = report("pacsStudy", "ok", "<b>ok</b>", "ok");
        assertEquals("<DIV class=\"rteIntDiv\"><b>ok</b></DIV>", macro(null).getHtml("report", OperatingMode.VIEWING, ds, null));
        ds = report("schOrder", "ok", "<b>ok</b>", "ok");
        // A schOrder layout shows the DIV even in EDITING mode.
        assertEquals("<DIV class=\"rteIntDiv\"><b>ok</b></DIV>", macro(null).getHtml("report", OperatingMode.EDITING, ds, null));
    }

    @Test
    public void checksumChoosesStoredOrEncodedValue() throws Exception {
        RichTextAreaInputMacro m = macro(null);
        DBLayoutDataSource ds = report("pacsStudy", "a < b\nc", "<i>old</i>", "old");
        // The checksum of "old" does not match "a < b\nc", so the stored HTML is ignored and the
        // value is escaped, with < becoming &lt; and the newline becoming <br>.
        assertEquals("<DIV class=\"rteIntDiv\">a &lt; b<br>c</DIV>", m.getHtml("report", OperatingMode.VIEWING, ds, null));
        ds = report("pacsStudy", "", null, "x");
        // An empty value with null HTML falls back to the default text passed as the last
        // argument.
        assertEquals("<DIV class=\"rteIntDiv\">(none)</DIV>", m.getHtml("report", OperatingMode.VIEWING, ds, "(none)"));
        ds = report("pacsStudy", "x", "<div style=margin-left:40px>x</div>", "x");
        assertEquals("<DIV class=\"rteIntDiv\">x</DIV>", m.getHtml("report", OperatingMode.VIEWING, ds, null));
        ds = report("pacsStudy", "x", "<div class=report_left>x</div>", "x");
        // A report_left class div is turned into an align="left" div, while the margin-left div
        // above is dropped and its content kept.
        assertEquals("<DIV class=\"rteIntDiv\"><div align=\"left\">x</div></DIV>", m.getHtml("report", OperatingMode.VIEWING, ds, null));
    }

    @Test
    public void cleanUpHTMLStripsIndentsAndMapsClasses() {
        // The temp file is deleted first, so the final check proves that neither call, not even
        // the failing one, creates it.
        new java.io.File("/tmp/cleanUpHTML.txt").delete();
        // The matching is case-insensitive: the 40px indent div and its own closing tag are
        // removed while the inner div is kept, and the report_center and report_right classes
        // become align attributes.
        assertEquals("a<div>b</div>c<div align=\"center\">d</div><div align=\"right\">e</div>",
            RichTextAreaInputMacro.cleanUpHTML("<DIV style=margin-left:40px>a<div>b</div>c</div>"
                + "<div class=REPORT_CENTER>d</div><div class=report_right>e</div>"));
        // A 4px margin-left div with no closing tag is expected to throw.
        assertThrows(RuntimeException.class, () -> RichTextAreaInputMacro.cleanUpHTML("<div style=margin-left:4px>a"));
        assertFalse(new java.io.File("/tmp/cleanUpHTML.txt").exists());
    }

    @Test
    public void missingFieldAndIncludes() throws Exception {
        // With no field set, checkProperties throws even on a null LayoutPart.
        assertThrows(IMException.class, () -> new RichTextAreaInputMacro(null).checkProperties());
        StringWriter out = new StringWriter();
        // The output is expected to start with the language script and then richtext.js, followed
        // later by initRTE with the images path, the rtef path and an empty string.
        RichTextAreaInputMacro.printIncludeAndInit(new IMSession(new PrintWriter(out, true)));
        assertTrue(out.toString(), out.toString().startsWith("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"/cases/js/rte_lang/en.js\"></SCRIPT>"
            + System.lineSeparator() + "<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"/cases/js/richtext.js\"></SCRIPT>"));
        assertTrue(out.toString().contains("initRTE(\"/cases/rtef/images/\", \"/cases/rtef/\", \"\");"));
    }
}
