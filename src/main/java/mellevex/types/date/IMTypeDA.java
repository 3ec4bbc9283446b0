/*
 * Type for date fields, chosen by IMType for type DA.
 */
package mellevex.types.date;

public class IMTypeDA extends IMTypeDate {
}
