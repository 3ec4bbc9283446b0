/*
 * Common base of the date, time and date-time types.
 */
package mellevex.types.date;

import mellevex.types.IMType;

public class IMTypeDate extends IMType {
}
