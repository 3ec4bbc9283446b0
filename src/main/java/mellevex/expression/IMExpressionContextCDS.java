/*
 * Resolves expression variables against a layout container. The first constructor also takes a
 * ContainerDataSource to read values from. Types and values are found through a FieldPointer built
 * from the current container and the variable name, after the base context has had the first try.
 * getType adds each pointer it builds to m_usedFields, which callers read through getUsedFields.
 * The second constructor leaves m_cds null, so getValue can answer only variables the base context
 * knows. SQL generation is refused.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;

import java.util.HashSet;
import java.util.Set;

public class IMExpressionContextCDS extends IMExpressionContext{
    protected ContainerDataSource m_cds = null;
    protected LayoutPart m_container = null;
    /**
     * getUsedFields returns this live set itself, so the caller sees pointers added by later
     * getType calls.
     */
    protected Set<FieldPointer> m_usedFields = new HashSet<FieldPointer>();

    public IMExpressionContextCDS( ContainerDataSource cds, LayoutPart container ) {
        m_cds=cds; m_container=container;
    }
    public IMExpressionContextCDS( LayoutPart container ) {
        m_container=container; // No CDS
    }

    public Set<FieldPointer> getUsedFields() {
        return m_usedFields;
    }

    /**
     * A lexmin or lexmax aggregate takes the type of the target macro's content, and any other
     * aggregate is "number". A plain field is "datetime" for IMTypeDA_TM, "number" for
     * IMTypeNumber or an INT database type, and "string" otherwise.
     */
    public String getType(String var)  throws IMException
    {
        String ret=super.getType(var);
        if( ret != null ) {
            return ret;
        }


        FieldPointer pointer=new FieldPointer(m_container, var);
        m_usedFields.add(pointer);

        if( pointer.m_sAggregateFunction != null ) {
            if( "lexmin".equals(pointer.m_sAggregateFunction) ||
                    "lexmax".equals(pointer.m_sAggregateFunction) ) {
                // Get the true type of minimum/maximum object

                LayoutPart container=m_container;
                // The container and field set are saved so that the recursive call can resolve the
                // macro's "content" with the macro as container. Pointers found during that
                // recursion go into a temporary set and are then dropped; only the outer
                // lexmin/lexmax pointer stays recorded.
                Set<FieldPointer> usedFields=m_usedFields;

                // Resolve the type against the macro's content with a
                // temporary field set, then restore the previous state
                m_usedFields = new HashSet<FieldPointer>();
                m_container = m_container.getRoot().getDescendant(pointer.m_smacroID);
                ret = getType( m_container.getProperty("content") );

                m_container=container;
                m_usedFields=usedFields;

                return ret;
            }
            return "number";
        }

        IMType type = IMType.getTypeForColid(pointer.m_sfieldID);
        if( type instanceof IMTypeDA_TM ) {
                return "datetime";
        }
        if( type instanceof IMTypeNumber ||
                "INT".equals(IMBaseFieldManager.staticGetDbType(pointer.m_sfieldID)) ) {
            return "number";
        }
        return "string";
    }
    public String getSQL(String var)  throws IMException
    {
        throw new RuntimeException("IMExpressionContextCDS should not be used in SQL related operation.");
    }
    /**
     * The base context is tried first. After that, a date value V becomes V_000000 and a time
     * value T becomes 00000000_T, so both share the date_time shape of combined values.
     */
    public String getValue(String var)  throws IMException
    {
        String val=super.getValue(var);
        if( val != null ) {
            return val;
        }

        FieldPointer pointer=new FieldPointer(m_container, var);
        val = m_cds.getValue(pointer);
        if( pointer.m_sfieldID != null ) {
            IMType type = IMType.getTypeForColid(pointer.m_sfieldID);
            if ( type instanceof IMTypeDA ) {
                val += "_000000";
            }
            else if (type instanceof IMTypeTM) {
                val = "00000000_" + val;
            }
        }

        return val;
    }
    /**
     * The layout type always comes from the container's root, not from the container itself.
     */
    public String getLayoutType() throws IMException {
        return m_container.getRoot().getLayoutType();
    }

}
