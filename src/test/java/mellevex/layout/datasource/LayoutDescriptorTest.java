/*
 * Tests the static lookups of LayoutDescriptor. The schOrder descriptor is reached as the same
 * instance by layout type, by related types, by list type number, by page and by table. Pages map
 * to their tab page, and type predicates are checked, including null input.
 */
package mellevex.layout.datasource;

import org.junit.Test;

import static org.junit.Assert.*;

public class LayoutDescriptorTest {
    @Test
    public void layoutsAreFoundByEachKey() {
        LayoutDescriptor order = LayoutDescriptor.getLD4LayoutType("schOrder");
        assertEquals("SCHORDER", order.m_stable);
        // assertSame checks that the related keys share one descriptor instance, not copies of it.
        assertSame(order, LayoutDescriptor.getLD4LayoutType("schPrint"));
        assertSame(order, LayoutDescriptor.getLD4LayoutType("schOrder.list"));
        assertSame(order, LayoutDescriptor.getLD4ListType(3));
        assertSame(order, LayoutDescriptor.getLD4Page("/scheduler/getstate.jsp"));
        assertSame(order, LayoutDescriptor.getLD4Table("SCHORDER"));
        assertTrue(LayoutDescriptor.getLD4LayoutType("schLog").m_bStrict);

        // One page maps to a different tab page, a page may be its own tab, and an unknown page
        // gives null.
        assertEquals("/scheduler/tables.jsp", LayoutDescriptor.getTab4Page("/scheduler/devices.jsp"));
        assertEquals("/cases/index.jsp", LayoutDescriptor.getTab4Page("/cases/index.jsp"));
        assertNull(LayoutDescriptor.getTab4Page("/unknown.jsp"));
    }

    @Test
    public void predicates() {
        // STUDY and SERIES count as edited table layouts, while STORESTATE does not.
        assertTrue(LayoutDescriptor.isTableLayoutEdited("STUDY"));
        assertTrue(LayoutDescriptor.isTableLayoutEdited("SERIES"));
        assertFalse(LayoutDescriptor.isTableLayoutEdited("STORESTATE"));
        assertTrue(LayoutDescriptor.isLayoutTypeDBType("schPrint"));
        assertTrue(LayoutDescriptor.isLayoutTypeDBType("generic"));
        assertFalse(LayoutDescriptor.isLayoutTypeDBType("report"));
        assertTrue(LayoutDescriptor.isLayoutTypeSchedulerType("schLog"));
        // A null layout type gives false rather than throwing.
        assertFalse(LayoutDescriptor.isLayoutTypeSchedulerType(null));
        assertTrue(LayoutDescriptor.isLayoutTypePACSStudyOrderOrReportType("pacsStudy.edit"));
        assertTrue(LayoutDescriptor.isLayoutTypePACSStudyOrderOrReportType("report"));
        assertFalse(LayoutDescriptor.isLayoutTypePACSStudyOrderOrReportType(null));
    }
}
