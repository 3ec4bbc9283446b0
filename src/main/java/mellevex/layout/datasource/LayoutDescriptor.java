/*
 * Registers a fixed set of layout descriptors when the class loads, and looks them up again by
 * several keys. Each descriptor ties a layout type to its pages, optional tabs, a table name read
 * from the environment, a numeric list type and a strict flag. Each registration puts the same
 * descriptor into four static maps, keyed by layout type, page, table and list type, so a lookup
 * by any of these keys returns the same object. Layout-type lookups first pass through
 * getShortEquivalent, which shortens the name and then maps aliases onto registered types. getTab
 * turns a page into the tab at the same position, or into the page itself when no tabs were given.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutDescriptor {
  /**
   * Keyed by the layout type exactly as registered; public lookups reach it only after
   * getShortEquivalent.
   */
  private static Map<String,LayoutDescriptor> LOT2LDMAP = new HashMap<String,LayoutDescriptor>();
  /**
   * Holds one entry per page, so a page registered under two layouts resolves to the later
   * registration.
   */
  private static Map<String,LayoutDescriptor> P2LDMAP = new HashMap<String,LayoutDescriptor>();
  private static Map<String,LayoutDescriptor> T2LDMAP = new HashMap<String,LayoutDescriptor>();
  private static Map<Integer,LayoutDescriptor> LT2LDMAP = new HashMap<Integer,LayoutDescriptor>();
  /**
   * Maps an alias to a registered short layout type; it is applied after LayoutPart shortening.
   */
  private static Map<String,String> EQUIVALENCYMAP = new HashMap<String,String>();
  
  public final String m_slayoutType;
  /**
   * When tabs are present, this list and m_ltabs are parallel, matched by index.
   */
  public final List<String> m_lpages;
  /**
   * Null when the layout was registered without tabs.
   */
  public final List<String> m_ltabs;
  public final String m_stable;
  public final int m_ilistType;
  public final boolean m_bStrict;
  
  static {

    // In the five-argument form the second string is the tab for the page, so devices.jsp resolves
    // to the tab /scheduler/tables.jsp.
    registerLayout("schDevice",        "/scheduler/devices.jsp",    "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERDEVICETBL"), 5);
    registerLayout("schFacility",      "/scheduler/facilities.jsp", "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERFACILITYTBL"), 4);
    registerLayout("schInsurer",       "/scheduler/insurers.jsp",   "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERINSURERTBL"), 7);
    // The table name is a literal here rather than an environment lookup, and this is the only
    // registration passing strict as true.
    registerLayout("schLog",           new String[]{"/imadmin/logs.jsp"}, "LogView",            9, true);
    // Both pages share one descriptor, and with no tabs each page serves as its own tab.
    registerLayout("schOrder",         new String[]{"/scheduler/orders.jsp", "/scheduler/getstate.jsp"}, IMEnvBase.getEnv("SCHEDULERORDERTBL"),  3);
    registerLayout("schPatient",       "/scheduler/patients.jsp",   IMEnvBase.getEnv("SCHEDULERPATIENTTBL"),  2);
    registerLayout("schProcedure",     "/scheduler/procedures.jsp", "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERPROCEDURETBL"),6);
    registerLayout("schReferrer",      "/scheduler/referrers.jsp",  "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERREFERRERTBL"), 8);
    registerLayout("schICD9",          "/scheduler/ICD9.jsp",       "/scheduler/tables.jsp",    IMEnvBase.getEnv("SCHEDULERICD9TBL"),     10);
    
    registerLayout("devicecat",        "/imadmin/dicom.jsp",        IMEnvBase.getEnv("DEVICECATTBL"),14);
    registerLayout("pacsStudy",        "/cases/index.jsp",          IMEnvBase.getEnv("STUDYTBL"),    0);
    registerLayout("job",              "/imadmin/jobs.jsp",         IMEnvBase.getEnv("JOBTBL"),      13);
    registerLayout("subjob",           "/imadmin/subjobs.jsp",      "/imadmin/jobs.jsp",             IMEnvBase.getEnv("SUBJOBTBL"),   12);
    registerLayout("task",             "/imadmin/tasksnew.jsp",     "/imadmin/jobs.jsp",             IMEnvBase.getEnv("TASKTBL"),     11);
    
    registerLayout("Doctype",          "/imadmin/doctypes.jsp",      "/imadmin/dicomsrv.jsp", IMEnvBase.getEnv("DOCTYPETBL"), 16);
    
    
    // schPrint has no descriptor of its own, so its lookups return the schOrder descriptor.
    EQUIVALENCYMAP.put("schPrint", "schOrder");
    
  }

  /**
   * Each overload wraps a single page or tab in a one-element array, defaults tabs to null and
   * strict to false, and ends in the six-argument form.
   */
  static void registerLayout(String sDBType, String page, String sTable, int iListType) {
    registerLayout(sDBType, new String[]{page}, sTable, iListType);
  }

  static void registerLayout(String sDBType, String page, String tab, String sTable, int iListType) {
    registerLayout(sDBType, new String[]{page}, new String[]{tab}, sTable, iListType, false);
  }

  static void registerLayout(String sDBType, String[] pages, String sTable, int iListType) {
    registerLayout(sDBType, pages, sTable, iListType, false);
  }

  static void registerLayout(String sDBType, String[] pages, String sTable, int iListType, boolean bStrict) {
    registerLayout(sDBType, pages, null, sTable, iListType, bStrict);
  }

  static void registerLayout(String sDBType, String[] pages, String[] tabs, String sTable, int iListType, boolean bStrict) {
    LayoutDescriptor ld = new LayoutDescriptor(sDBType, pages, tabs, sTable, iListType, bStrict);
    LOT2LDMAP.put(sDBType, ld);
    // Every page is indexed, so either page of a multi-page layout finds the descriptor.
    for (int i = 0; i < pages.length; i++) { P2LDMAP.put(pages[i], ld); }
    T2LDMAP.put(sTable, ld);
    LT2LDMAP.put(new Integer(iListType), ld);
  }
  
  /**
   * Returns null when the shortened, de-aliased type was never registered.
   */
  public static LayoutDescriptor getLD4LayoutType(String layoutType) { return LOT2LDMAP.get(getShortEquivalent(layoutType)); }
  
  public static Set<String> getKnownLayoutTypes() { return LOT2LDMAP.keySet(); }

  /**
   * Asks DBLayoutFactory for the tables of each known layout type, passing null as its first
   * argument. It returns true at the first layout that lists the table and skips layouts that
   * return null.
   */
  public static boolean isTableLayoutEdited(String table) {
    for (String layoutType: getKnownLayoutTypes()) {
      String[] tblsInLayout = DBLayoutFactory.getTablesInLayout(null,layoutType);
      if (tblsInLayout!=null && (Arrays.asList(tblsInLayout)).contains(table))
        return true;
    }
    
    return false;
  }  
  public static LayoutDescriptor getLD4ListType(int iListType) { return getLD4ListType(new Integer(iListType)); }
  public static LayoutDescriptor getLD4ListType(Integer iListType) { return LT2LDMAP.get(iListType); }
  public static Set<Integer> getKnownListTypes() { return LT2LDMAP.keySet(); }
  
  public static LayoutDescriptor getLD4Page(String page) { return P2LDMAP.get(page); }
  public static String getTab4Page(String page) {
	  LayoutDescriptor ld = P2LDMAP.get(page);
      // An unknown page yields null, not the page itself.
      return ld != null ? ld.getTab(page) : null;
  }
  public static Set<String> getKnownPages() { return P2LDMAP.keySet(); }
  
  public static LayoutDescriptor getLD4Table(String table) { return T2LDMAP.get(table); }
  public static Set<String> getKnownTables() { return T2LDMAP.keySet(); }
  
  /**
   * Whatever LayoutPart.getShortLayoutType returns is swapped for its alias target when it is
   * listed, so a name that shortens to schPrint comes back as schOrder.
   */
  public static String getShortEquivalent(String layoutType) {
    String shortLayoutType = LayoutPart.getShortLayoutType(layoutType);
    if (EQUIVALENCYMAP.containsKey(shortLayoutType))
      shortLayoutType = EQUIVALENCYMAP.get(shortLayoutType);
    return shortLayoutType;
  }
  
  
  private LayoutDescriptor(String sDBType, String[] pages, String[] tabs, String sTable, int listType, boolean bStrict) {
    // A length mismatch aborts class initialisation, because getTab pairs pages and tabs by
    // position.
    if (tabs!=null && pages.length != tabs.length) {
      Helper.ERRORLOG("Bad Layout initialization: pages.length != tabs.length in "+ sDBType);
      throw new RuntimeException("Bad Layout initialization: pages.length != tabs.length in "+ sDBType);
    }
    if (tabs==null)
      m_ltabs = null;
    else {
      m_ltabs = new ArrayList<String>();
      m_ltabs.addAll(Arrays.asList(tabs));
    }
    m_slayoutType = sDBType;
    m_lpages = new ArrayList<String>();
    m_lpages.addAll(Arrays.asList(pages));
    m_ilistType = listType;
    m_stable = sTable;
    m_bStrict = bStrict;
  }
  
  /**
   * For subjob, getTab("/imadmin/subjobs.jsp") finds index 0 and returns "/imadmin/jobs.jsp". For
   * schOrder, which has no tabs, it returns the page unchanged. It returns null for a page that
   * belongs to a different descriptor.
   */
  public String getTab(String page) {
    if (m_lpages.contains(page)) {
      if (m_ltabs!=null)
    	  return m_ltabs.get(m_lpages.indexOf(page));
      else 
    	  return page;
    } else
      return null;
  }
  
  
  
  /**
   * "generic" is compared with the raw argument, not with its shortened form.
   */
  public static boolean isLayoutTypeDBType(String sLayoutType) { return getKnownLayoutTypes().contains(getShortEquivalent(sLayoutType)) || "generic".equals(sLayoutType); }
  
  /**
   * A prefix test on the raw name, with no shortening or aliasing; null gives false.
   */
  public static boolean isLayoutTypeSchedulerType(String jsLayoutType) { return (jsLayoutType != null && jsLayoutType.startsWith("sch") ); }
  
  public static boolean isLayoutTypePACSStudyOrderOrReportType(String layoutType) {
    if (layoutType == null) return false;
    String slayoutType = getShortEquivalent(layoutType);
    return "pacsStudy".equals(slayoutType) || "pacsStudyEdit".equals(slayoutType) || "report".equals(slayoutType);
  }
  
}
