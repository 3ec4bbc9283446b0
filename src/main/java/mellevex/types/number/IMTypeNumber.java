/*
 * Type for numeric fields, chosen by IMType for NUMBER.
 */
package mellevex.types.number;

import mellevex.types.IMType;

public class IMTypeNumber extends IMType {
}
