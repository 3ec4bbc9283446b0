/*
 * Tests the expression contexts over the pacsStudy layout. IMExpressionContextLayout turns fields
 * into SQL fragments and types, and its output is run against rows written into STUDY and SERIES.
 * IMExpressionContextDBLDS reads padded values from a layout data source. IMExpressionContextCDS
 * reads values and row aggregates from a ContainerDataSource that is tied to a LayoutPart tree.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imtables.DBLDSWrapperSqlResult;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.DBLayoutFactory;
import org.junit.Test;

import java.sql.ResultSet;
import java.util.List;

import static org.junit.Assert.*;

public class ExpressionContextTest {
    /**
     * Returns the first column of the first row and fails if the query returns no row.
     */
    static String query(String sql) throws Exception {
        ResultSet rs = IMEnv.getDB().createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    @Test
    public void layoutTailRunsAsCorrelatedSubquery() throws Exception {
        IMExpressionContextLayout layout = new IMExpressionContextLayout("pacsStudy");
        // A null field with an empty condition gives a tail with no extra clause. The tail aliases
        // STUDY as x and correlates on STYIUID with an outer STUDY, so it only works as a subquery
        // inside a select from STUDY.
        String tail = layout.getAggregateInnerSelectTail(null, "");
        assertEquals(" from STUDY as x where x.STYIUID=STUDY.STYIUID group by STYIUID", tail);
        // sernum belongs to SERIES, so "natural join SERIES as y" is added, and the condition is
        // appended directly after the column name ("SERNUM> 1").
        String yTail = layout.getAggregateInnerSelectTail("sernum", "> 1");
        assertEquals(" from STUDY as x natural join SERIES as y where x.STYIUID=STUDY.STYIUID and SERNUM> 1"
            + " group by STYIUID", yTail);
        // numimg is a STUDY column, so no join is added.
        String xTail = layout.getAggregateInnerSelectTail("numimg", "> 1");
        assertEquals(" from STUDY as x where x.STYIUID=STUDY.STYIUID and NUMIMG> 1 group by STYIUID", xTail);
        IMEnv.getDB().createStatement().executeUpdate("replace into STUDY (STYIUID, NUMIMG) values ('t.tail', 2)");
        // For t.tail with NUMIMG 2 and series 1, 2 and 3, the tails count 1 study row, then 2
        // series above 1, then 1 study with NUMIMG above 1, giving "1|2|1".
        IMEnv.getDB().createStatement().executeUpdate("replace into SERIES values ('t.tail', 1), ('t.tail', 2), ('t.tail', 3)");
        assertEquals("1|2|1", query("select concat((select count(*)" + tail + "), '|', (select count(*)" + yTail
            + "), '|', (select count(*)" + xTail + ")) from STUDY where STYIUID='t.tail'"));
    }

    @Test
    public void layoutTypesAndSqlOfFields() throws Exception {
        IMExpressionContextLayout layout = new IMExpressionContextLayout("pacsStudy");
        assertEquals("datetime", layout.getType("stydatetime"));
        assertEquals("datetime", layout.getType("stytime"));
        assertEquals("number", layout.getType("numimg"));
        assertEquals("number", layout.getType("sernum"));
        assertEquals("string", layout.getType("patname"));
        assertEquals(5, layout.m_colids.size());
        assertThrows(IMException.class, () -> layout.getType("nofield"));
        assertThrows(IMException.class, () -> layout.getSQL("nofield"));
        assertEquals("PATNAME", layout.getSQL("patname"));

        IMEnv.getDB().createStatement().executeUpdate(
            "replace into STUDY (STYIUID, STYDATE, STYTIME) values ('t.sql', '2024-01-02', '12:30:00')");
        // The SQL formats values as yyyymmdd_hhmmss. A date alone is padded with a time of 000000,
        // and a time alone with a date of 00000000.
        assertEquals("20240102_123000|20240102_000000|00000000_123000", query("select concat_ws('|', "
            + layout.getSQL("stydatetime") + ", " + layout.getSQL("stydate") + ", " + layout.getSQL("stytime")
            + ") from STUDY where STYIUID='t.sql'"));
    }

    @Test
    public void strictFromClauseJoinsOnMainKeys() {
        DBLayoutDataSource dblds = DBLayoutFactory.getDefaultDBLDS(null, "pacsStudy");
        // The main table's SQL form becomes "STUDY as x". The strict from clause then joins each
        // listed table on the main key through that alias, and a null list leaves only the main
        // form.
        dblds.setTableSqlform("STUDY", "STUDY as x");
        assertEquals("STUDY as x join SERIES on x.STYIUID=SERIES.STYIUID",
            DBLDSWrapperSqlResult.createStrictFromClause(List.of("SERIES"), dblds));
        assertEquals("STUDY as x", DBLDSWrapperSqlResult.createStrictFromClause(null, dblds));
    }

    @Test
    public void dataSourceValuesArePadded() throws Exception {
        DBLayoutDataSource dblds = DBLayoutFactory.getDefaultDBLDS(null, "pacsStudy");
        // Raw values are set here; the context, not the data source, adds the _000000 and
        // 00000000_ padding that is checked below.
        dblds.setValue("stydate", "20240102");
        dblds.setValue("stytime", "123000");
        dblds.setValue("patname", "Doe");
        IMExpressionContextDBLDS ctx = new IMExpressionContextDBLDS(dblds);
        assertEquals("datetime", ctx.getType("stydate"));
        assertEquals("number", ctx.getType("numimg"));
        assertEquals("20240102_000000", ctx.getValue("stydate"));
        assertEquals("00000000_123000", ctx.getValue("stytime"));
        assertEquals("Doe", ctx.getValue("patname"));
        assertEquals("pacsStudy", ctx.getLayoutType());
        assertThrows(IMException.class, () -> ctx.getType("nofield"));
        assertThrows(IMException.class, () -> ctx.getValue("report"));
        assertThrows(IMException.class, () -> ctx.getValue("nofield"));
        // The DBLDS context offers no SQL form for a field.
        assertThrows(IMException.class, () -> ctx.getSQL("patname"));
    }

    @Test
    public void containerFieldsAndAggregates() throws Exception {
        // The tree is root (layoutType pacsStudy) -> container -> macro m1, and the content of m1
        // is stydatetime. The context takes its layout type from the root and its aggregate type
        // from that content.
        LayoutPart root = new LayoutPart(null);
        root.setProperty("layoutType", "pacsStudy");
        LayoutPart container = new LayoutPart(root);
        LayoutPart macro = new LayoutPart(container);
        macro.setProperty("id", "m1");
        macro.setProperty("content", "stydatetime");
        ContainerDataSource cds = new ContainerDataSource();
        cds.setValue("stydate", "20240102");
        cds.setValue("patname", "Doe");
        // Three rows are added under m1, with numimg 4, 3, 5 and one datetime string each.
        for (String[] r : new String[][] {{"4", "20240101_100000"}, {"3", "20230101_090000"}, {"5", "20250101_080000"}}) {
            ContainerDataSource row = new ContainerDataSource();
            row.setValue("numimg", r[0]);
            row.setValue("stydatetime", r[1]);
            cds.addRow("m1", row);
        }
        IMExpressionContextCDS ctx = new IMExpressionContextCDS(cds, container);

        assertEquals("string", ctx.getType("patname"));
        assertEquals("number", ctx.getType("numimg"));
        assertEquals("number", ctx.getType("sum(m1.numimg)"));
        assertEquals("datetime", ctx.getType("lexmin(m1)"));
        assertSame(container, ctx.m_container);
        // Four used fields are expected, and the macro content stydatetime is not among them.
        assertEquals(4, ctx.getUsedFields().size());
        assertTrue(ctx.getUsedFields().stream().noneMatch(p -> "stydatetime".equals(p.m_sfieldID)));

        assertEquals("Doe", ctx.getValue("patname"));
        assertEquals("20240102_000000", ctx.getValue("stydate"));
        // The rows give count 3, sum 4+3+5=12, min 3 and avg 12/3=4.
        assertEquals("3", ctx.getValue("count(m1)"));
        assertEquals("12", ctx.getValue("sum(m1.numimg)"));
        assertEquals("3", ctx.getValue("min(m1.numimg)"));
        assertEquals("4", ctx.getValue("avg(m1.numimg)"));
        // lexmin and lexmax compare strings. The fixed-width yyyymmdd_hhmmss form makes that order
        // match time order, so 2023 is the lowest and 2025 the highest.
        assertEquals("20230101_090000", ctx.getValue("lexmin(m1)"));
        assertEquals("20250101_080000", ctx.getValue("lexmax(m1)"));
        assertEquals("pacsStudy", ctx.getLayoutType());
        // The container context has no SQL form and throws an unchecked exception.
        assertThrows(RuntimeException.class, () -> ctx.getSQL("patname"));
    }
}
