/*
 * Type for time fields, chosen by IMType for type TM.
 */
package mellevex.types.date;

public class IMTypeTM extends IMTypeDate {
}
