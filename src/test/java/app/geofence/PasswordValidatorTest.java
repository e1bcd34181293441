/*
 * Checks the report that PasswordValidator.checkPassword builds for three passwords: one that
 * meets every rule, one that falls short only once its surrounding spaces are dropped, and one
 * missing several character kinds. Each test builds a validator from a literal, calls
 * checkPassword once, and reads validity, strength, the per-rule flags and the error list from
 * that one report.
 */
package app.geofence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordValidatorTest
{
    @Test
    public void everyRuleMetIsValidAndStrong()
    {
        PasswordValidator.PasswordReport report = new PasswordValidator("Secret#123").checkPassword();
        assertTrue(report.isValid());
        assertEquals(PasswordValidator.PasswordStrength.STRONG, report.getStrength());
        assertArrayEquals(new String[0], report.getErrors());
    }

    @Test
    public void surroundingSpacesDoNotCountTowardLength()
    {
        // The raw text is ten characters but only six once the outer spaces go, so length fails
        // while upper, lower, digit and '#' are all present. The length message is then the first
        // error, and the strength is GOOD rather than STRONG.
        PasswordValidator.PasswordReport report = new PasswordValidator("  aB3#xy  ").checkPassword();
        assertFalse(report.hasMinimumLength);
        assertFalse(report.isValid());
        assertEquals("Password is not 8 characters or more", report.getErrors()[0]);
        assertEquals(PasswordValidator.PasswordStrength.GOOD, report.getStrength());
    }

    @Test
    public void characterOutsideTheSpecialSetIsNotSpecial()
    {
        // Nine characters of lowercase letters pass length, but '?' is not in the special set.
        // Uppercase, digit and special all fail, giving three errors and a MODERATE strength.
        PasswordValidator.PasswordReport report = new PasswordValidator("abcdefgh?").checkPassword();
        assertFalse(report.hasSpecialChar);
        assertFalse(report.hasUppercase);
        assertFalse(report.hasDigit);
        assertEquals(PasswordValidator.PasswordStrength.MODERATE, report.getStrength());
        assertEquals(3, report.getErrors().length);
    }
}
