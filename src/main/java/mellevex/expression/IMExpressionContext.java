package mellevex.expression;

import mellevex.exception.IMException;

/**
 * Resolves the variables of an expression. The base knows no variable: getType, getSQL and
 * getValue give null, and subclasses resolve the variable then.
 */
public abstract class IMExpressionContext {
    public String getType(String var) throws IMException {
        return null;
    }

    public String getSQL(String var) throws IMException {
        return null;
    }

    public String getValue(String var) throws IMException {
        return null;
    }

    /**
     * Each subclass must give the layout type of its variables; the base has no default.
     */
    public abstract String getLayoutType() throws IMException;
}
