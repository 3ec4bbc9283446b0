/*
 * Resolves expression variables for a layout type without row data. Types are checked against the
 * layout type's default DBLayoutDataSource, and each colid that resolves is recorded in m_colids.
 * getSQL turns colids into column expressions, joining date and time parts, while getValue accepts
 * only base-context variables. getAggregateInnerSelectTail builds the from/where/group-by tail of
 * a subquery. That subquery aliases the main table as x and is correlated to the outer main table
 * on its id columns.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.imtables.DBLDSWrapperSqlResult;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.DBLayoutFactory;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class IMExpressionContextLayout extends IMExpressionContext {
    protected String m_layoutType = null;
    /**
     * getType fills this public set; being a HashSet, it holds each colid once.
     */
    public Set<String> m_colids = new HashSet<String>(); // colids used in the expression

    public IMExpressionContextLayout( String layouttype ) {
        m_layoutType=layouttype;
    }

    /**
     * For example, with main table T, a single id column ID and no aggregate colid, the result is
     * " from <from> where x.ID=T.ID group by ID". At least one id column is required, because the
     * leading " and" and "," are removed with substring.
     */
    public String getAggregateInnerSelectTail(String aggregateColid, String cond) {
        DBLayoutDataSource dblds = DBLayoutFactory.getDefaultDBLDS(null, m_layoutType);
        String mainTable = dblds.getMainTable();
        // The main table is written as "T as x" inside the subquery, so the where clause can
        // compare x's columns with the outer T's.
        dblds.setTableSqlform( mainTable, mainTable + " as x");
        boolean strict = LayoutDescriptor.getLD4LayoutType(m_layoutType).m_bStrict;
        List<String> joinconds=null;
        
        String aggregateDbName = null;
    	if( aggregateColid != null ) {
    		aggregateDbName = IMBaseFieldManager.staticGetDbName(aggregateColid);
            // Only single-column database names are accepted; a missing name or one containing a
            // comma throws.
            if( aggregateDbName != null && aggregateDbName.indexOf(',') == -1 ) {
            	joinconds = new Vector<String>();

            	String aggregateTable = dblds.getTableFor(aggregateColid);
            	// A column of the main table keeps its alias x; a joined table is aliased y.
            	String alias = aggregateTable.equals(mainTable) ? "x" : "y";
                dblds.setTableSqlform(aggregateTable, aggregateTable+" as "+alias);
                // joinconds receives whatever addTable contributes for the aggregate table and is
                // passed to the from-clause builder. It stays null when no aggregate colid is
                // given.
                DBLDSWrapperSqlResult.addTable(dblds, joinconds , aggregateTable);

            	// In strict layouts columns are qualified by their table's alias to avoid ambiguity
            	// across the joined tables.
            	if( strict ) {
	                aggregateDbName = alias + "." + aggregateDbName;
	            }
            } else {
            	throw new RuntimeException("Bad colid:"+aggregateColid+" ,dbname:"+aggregateDbName);
            }
    	}
    	 
    	String from=null;
        // The layout descriptor's strict flag chooses between the strict and the natural
        // from-clause builder.
        if( strict ) {
            from = DBLDSWrapperSqlResult.createStrictFromClause(joinconds, dblds); 
        } else {
            from = DBLDSWrapperSqlResult.createNaturalFromClause(joinconds, dblds);
        }

        // get fieldids, dbNames for link
        List<String> fieldids = DBLayoutFactory.getFieldIDs(dblds.getIDField(mainTable));
        List<String> dbNames = IMBaseFieldManager.staticGetDbName(fieldids);

        StringBuilder idwhere = new StringBuilder(""); // the aggregate query only return id fields
        Iterator<String> i = dbNames.iterator(); // must match dblds's ids
        while( i.hasNext() ) {
            String dbName = i.next();
            if( dbName.indexOf(',') != -1 ) {
        		throw new RuntimeException("complex ID field ("+dbName+") not handled");
            }
            // Each id column correlates the subquery row x with the outer main-table row.
            idwhere.append(" and x."+dbName+"="+mainTable+"."+dbName);
        }

        // cond is appended right after the column, e.g. aggregateDbName "y.VAL" and cond "=5" give
        // " and y.VAL=5". It is ignored without an aggregate colid.
        if( cond != null && cond.length() > 0 && aggregateColid != null ) {
        	idwhere.append(" and "+aggregateDbName+cond);
        }

        StringBuilder groupby = new StringBuilder("");
        i = dbNames.iterator();
        while( i.hasNext() ) {
            // Group-by columns are bare database names with no alias.
            groupby.append(","+i.next());
        }

        return " from "+from+
        " where"+
        idwhere.substring(4)+
        " group by "+groupby.substring(1);
    }

    public String getType(String colid) throws IMException
    {
        String type=super.getType(colid);
        if( type == null ) {
        	Helper.DEBUG("LayoutType:"+m_layoutType);
            DBLayoutDataSource dblds = DBLayoutFactory.getDefaultDBLDS(null, m_layoutType);
            if( dblds.getTableFor(colid) != null ) {
                m_colids.add(colid); // used in the expression
                IMType imtype = IMType.getTypeForColid(colid);
                if( imtype instanceof IMTypeDate ) {
                    return "datetime";
                }
                else if( imtype instanceof IMTypeNumber ||
                        "INT".equals(IMBaseFieldManager.staticGetDbType(colid)) ) {
                    return "number";
                }
                return "string";
            }
            throw new IMException("Illegal variable: "+colid);
        }
        return type;
    }

    /**
     * For IMTypeDA_TM, a name "D,T" becomes CONCAT(D,'_',T); only the first comma is replaced. A
     * date becomes CONCAT(D, '_000000') and a time CONCAT('00000000_', T). All three are wrapped
     * by getMySQLClause; other types return the plain database name.
     */
    public String getSQL(String var)  throws IMException
    {
        String sql=super.getSQL(var);
        if( sql == null ) {
            String dbname=IMBaseFieldManager.staticGetDbName(var);
            if( dbname != null ) {
                IMType type = IMType.getTypeForColid(var);
                if( type instanceof IMTypeDA_TM ) {
                    int pos=dbname.indexOf(',');
                    if( pos != -1 ) {
                        dbname = dbname.substring(0,pos) + ",'_'," +
                                dbname.substring(pos+1);
                    }
                    return IMTypeDA_TM.getMySQLClause("CONCAT("+dbname+")");
                }
                else if( type instanceof IMTypeDA ) {
                    return IMTypeDA_TM.getMySQLClause("CONCAT("+dbname+", '_000000')");
                }
                else if( type instanceof IMTypeTM ) {
                    return IMTypeDA_TM.getMySQLClause("CONCAT('00000000_', "+dbname+")");
                }
                return dbname;
            }
            throw new IMException("Illegal variable: "+var);
        }
        return sql;
    }

    /**
     * No data source is attached, so only variables the base context can evaluate have values.
     */
    public String getValue(String var)  throws IMException
    {
        String val=super.getValue(var);
        if( val == null ) {
            throw new IMException("Illegal variable: "+var);
        }
        return val;
    }

    public String getLayoutType() throws IMException {
        return m_layoutType;
    }

    /**
     * Prints the subquery tail for layout type "pacsStudy" with no aggregate column and an empty
     * condition.
     */
    public static void main(String args[]) {
    	IMExpressionContextLayout test = new IMExpressionContextLayout("pacsStudy");
    	System.out.println( test.getAggregateInnerSelectTail(null,""));
    }

}
