/*
 * The pattern of an air date's leading year-month-day, e.g. 2024-03-07.
 */
package unnamed;

import kotlin.text.Regex;

public final class AirDates {
    public static final Regex pattern = new Regex("^(\\d{4})-(\\d{2})-(\\d{2})");

    private AirDates() {
    }
}
