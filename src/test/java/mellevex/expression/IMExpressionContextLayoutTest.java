package mellevex.expression;

import mellevex.imsession.IMEnv;
import org.junit.Test;

import java.sql.ResultSet;

import static org.junit.Assert.*;

public class IMExpressionContextLayoutTest {
    @Test
    public void tailOfMainRunsAsCorrelatedSubquery() throws Exception {
        String tail = new IMExpressionContextLayout("pacsStudy").getAggregateInnerSelectTail(null, "");
        assertEquals(" from STUDY as x where x.STYIUID=STUDY.STYIUID group by STYIUID", tail);
        IMEnv.getDB().createStatement().executeUpdate("replace into STUDY (STYIUID) values ('t.tail')");
        ResultSet rs = IMEnv.getDB().createStatement().executeQuery(
            "select (select count(*)" + tail + ") from STUDY where STYIUID='t.tail'");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
    }
}
