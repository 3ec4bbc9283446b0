/*
 * Builds a pacsStudy data source holding a plain report, its HTML and its checksum, and reads one
 * field through a database expression context. It then builds a layout tree whose "series" part
 * gets three rows, evaluates an aggregate over them through a container context, and renders the
 * report input in both modes.
 */
import mellevex.expression.IMExpressionContextCDS;
import mellevex.expression.IMExpressionContextDBLDS;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.DBLayoutFactory;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.macro.input.RichTextAreaInputMacro;

/** A small pacsStudy layout: registry look-up, two expression contexts and the rich-text input. */
public class Example {
    public static void main(String[] args) throws Exception {
        LayoutDescriptor ld = LayoutDescriptor.getLD4Page("/cases/index.jsp");
        System.out.println("page /cases/index.jsp: layout " + ld.m_slayoutType + ", table " + ld.m_stable);

        // The session argument is not read when the tables are looked up; they are the main table
        // plus any tables joined to pacsStudy in layouttables.properties.
        DBLayoutDataSource ds = DBLayoutFactory.getDefaultDBLDS(null, "pacsStudy");
        ds.setValue("stydate", "20240102");
        ds.setValue("report", "Normal findings");
        ds.setValue("report.html", "<b>Normal</b> findings");
        // Made from the same text as "report", so the stored checksum matches that value.
        ds.setValue("report.checksum", RichTextAreaInputMacro.createChecksum("Normal findings"));
        IMExpressionContextDBLDS dbCtx = new IMExpressionContextDBLDS(ds);
        System.out.println("stydate: " + dbCtx.getType("stydate") + " " + dbCtx.getValue("stydate"));

        LayoutPart root = new LayoutPart(null);
        root.setProperty("layoutType", "pacsStudy");
        // Passing root registers the part as its child, so a lookup from the root finds it by the
        // id "series".
        LayoutPart series = new LayoutPart(root);
        series.setProperty("id", "series");
        series.setProperty("content", "sernum");
        ContainerDataSource cds = new ContainerDataSource();
        for (String n : new String[] {"1", "2", "3"}) {
            ContainerDataSource row = new ContainerDataSource();
            row.setValue("sernum", n);
            // Rows are kept under the macro id "series", the name inside "sum(series.sernum)".
            // ContainerDataSource adds 1+2+3 and prints the whole sum as "6".
            cds.addRow("series", row);
        }
        IMExpressionContextCDS cdsCtx = new IMExpressionContextCDS(cds, root);
        System.out.println("sum(series.sernum): " + cdsCtx.getType("sum(series.sernum)") + " " + cdsCtx.getValue("sum(series.sernum)"));

        RichTextAreaInputMacro input = new RichTextAreaInputMacro(root);
        input.setProperty("field", "report");
        input.checkProperties();
        System.out.println(input.getHtml("report", OperatingMode.EDITING, ds, null));
        System.out.println(input.getHtml("report", OperatingMode.VIEWING, ds, null));
    }
}
