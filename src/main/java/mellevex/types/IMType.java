package mellevex.types;

import mellevex.imtables.IMBaseFieldManager;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;

/** The value type of a field; the base type is plain text. */
public class IMType {
    /** The type of the field's type column, null for an unknown colid. */
    public static IMType getTypeForColid(String colid) {
        // Null for an unknown colid. An unlisted type text gives plain IMType, and each call makes
        // a new instance.
        String type = IMBaseFieldManager.staticGetType(colid);
        if (type == null) {
            return null;
        }
        switch (type) {
            case "DA": return new IMTypeDA();
            case "TM": return new IMTypeTM();
            case "DA_TM": return new IMTypeDA_TM();
            case "NUMBER": return new IMTypeNumber();
            default: return new IMType();
        }
    }
}
