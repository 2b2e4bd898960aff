/*
 * Parses a decimal string into an Integer, returning null rather than throwing for empty text, a
 * lone sign, a non-digit, or a value outside int range; null input throws NullPointerException.
 */
package unnamed;

public abstract class NumberParser extends BaseParser {
    public static Integer toIntOrNull(String text) {
        text.getClass();
        int length = text.length();
        if (length == 0) {
            return null;
        }
        int result = 0;
        char firstChar = text.charAt(0);
        // The bound is -Integer.MAX_VALUE for unsigned or "+" input and Integer.MIN_VALUE for "-"
        // input, so "-2147483648" parses and "+2147483648" does not.
        int limit = -Integer.MAX_VALUE;
        int index;
        boolean negative;
        if (firstChar < '0') {
            index = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar == '+') {
                negative = false;
            } else if (firstChar == '-') {
                limit = Integer.MIN_VALUE;
                negative = true;
            } else {
                return null;
            }
        } else {
            negative = false;
            index = 0;
        }
        // The value is accumulated negatively; the first bound is a sentinel replaced by limit / 10 when reached.
        int limitBeforeMul = -59652323;
        while (index < length) {
            // Character.digit also accepts non-ASCII decimal digits.
            int digit = Character.digit((int) text.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -59652323) {
                    return null;
                }
                limitBeforeMul = limit / 10;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            int shifted = result * 10;
            // The check happens before subtracting the digit so the result never wraps past limit.
            if (shifted < limit + digit) {
                return null;
            }
            result = shifted - digit;
            index++;
        }
        // For "123", result goes -1, -12, -123, and the sign flip returns 123. For "-5", it
        // returns -5 as accumulated.
        return negative ? Integer.valueOf(result) : Integer.valueOf(-result);
    }
}
