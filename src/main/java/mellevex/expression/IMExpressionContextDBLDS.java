/*
 * Resolves expression variables against a DBLayoutDataSource. A variable is legal if the base
 * context knows it or the data source maps it to a table; anything else raises IMException. SQL
 * fragments come only from the base context. Values come from the data source and are padded so
 * that dates and times take the combined date_time shape.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;

public class IMExpressionContextDBLDS extends IMExpressionContext {
    protected DBLayoutDataSource m_dblds = null;

    public IMExpressionContextDBLDS( DBLayoutDataSource dblds ) {
        m_dblds=dblds;
    }

    /**
     * The debug line runs before the base lookup. Mapping: any IMTypeDate gives "datetime",
     * IMTypeNumber or an INT database type gives "number", and other mapped columns give "string".
     */
    public String getType(String var)  throws IMException
    {
        Helper.DEBUG("colid:"+var+" dbtype:"+IMBaseFieldManager.staticGetDbType(var));
        String type=super.getType(var);
        if( type == null ) {
            if( m_dblds.getTableFor(var) != null ) {
                IMType imtype = IMType.getTypeForColid(var);
                if( imtype instanceof IMTypeDate ) {
                    return "datetime";
                }
                else if( imtype instanceof IMTypeNumber ||
                        "INT".equals(IMBaseFieldManager.staticGetDbType(var)) ) {
                    return "number";
                }
                return "string";
            }
            throw new IMException("Illegal variable: "+var);
        }
        return type;
    }
    public String getSQL(String var)  throws IMException
    {
        String sql=super.getSQL(var);
        if( sql == null ) {
            throw new IMException("Illegal variable: "+var);
        }
        return sql;
    }
    /**
     * Padding matches the CDS context: a date value V becomes V_000000 and a time value T becomes
     * 00000000_T.
     */
    public String getValue(String var)  throws IMException
    {
        String val=super.getValue(var);
        if( val == null ) {
            val=m_dblds.getValue(var);
            IMType type=IMType.getTypeForColid(var);
            if( type instanceof IMTypeDA ) {
                val += "_000000";
            }
            else if( type instanceof IMTypeTM ) {
                val = "00000000_" + val;
            }
            if( val == null ) {
                throw new IMException("UnSet variable: "+var);
            }
        }
        return val;
    }
    public String getLayoutType() throws IMException {
        return m_dblds.getLayoutType();
    }
}
