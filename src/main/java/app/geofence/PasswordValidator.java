/*
 * Checks a password against five independent rules: at least eight characters after trimming, a
 * lowercase letter, an uppercase letter, a digit, and one character from a fixed special set.
 * checkPassword fills a PasswordReport in one pass. From that report, getStrength counts the rules
 * that passed, getErrors lists a message for each rule that failed, and isValid is true only when
 * all five hold. The special set comes from one method, so the check and the error text always
 * agree.
 */
package app.geofence;

import java.util.ArrayList;
import java.util.List;

 /**
 * PasswordValidator class to validate the password supplied by the user
 */
public class PasswordValidator
{
    private final String password;

    public PasswordValidator(String password)
    {
        if(password == null)
        {
            throw new IllegalArgumentException("Password can not be null");
        }

        // Trimming means outer spaces don't count towards length; "  abc  " measures 3.
        this.password = password.trim();
    }

    private static boolean isSpecialChar(char c)
    {
        char[] specialChars = getSpecialCharacters();
        for(char specialChar : specialChars)
        {
            if(specialChar == c)
            {
                return true;
            }
        }
        return false;
    }

    public static char[] getSpecialCharacters()
    {
        // A fresh array is returned on each call, so changing one returned array does not affect
        // later checks.
        return new char[] {'!', '£', '^', '&', '*', '(', ')', '-', '_', '+', '@', '#', '$', '%'};
    }

    private static String describeSpecialCharacters()
    {
        StringBuilder builder = new StringBuilder();
        char[] specialChars = getSpecialCharacters();

        for(char specialChar : specialChars)
        {
            if(builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(specialChar);
        }

        return builder.toString();
    }

    public PasswordReport checkPassword()
    {
        PasswordReport report = new PasswordReport();
        // Greater than 7 means 8 or more characters, matching the error text.
        report.hasMinimumLength = password.length() > 7;

        char[] passwordChars = password.toCharArray();
        // Each flag stops being re-evaluated once true, so one matching character anywhere is
        // enough; in "aB3!" each flag is set by its own character.
        for(char c : passwordChars)
        {
            if(!report.hasLowercase)
                report.hasLowercase = Character.isLowerCase(c);

            if(!report.hasUppercase)
                report.hasUppercase = Character.isUpperCase(c);

            if(!report.hasDigit)
                report.hasDigit = Character.isDigit(c);

            if(!report.hasSpecialChar)
                report.hasSpecialChar = isSpecialChar(c);
        }

        return report;
    }

    public static class PasswordReport
    {
        public boolean hasMinimumLength = false;
        public boolean hasLowercase = false;
        public boolean hasUppercase = false;
        public boolean hasDigit = false;
        public boolean hasSpecialChar = false;

        /**
         * The score is the number of true flags, 0 to 5; length, lowercase and digit alone give 3,
         * which maps to AVERAGE.
         */
        public PasswordStrength getStrength()
        {
            int score = 0;
            if(hasMinimumLength)
            {
                score++;
            }

            if(hasLowercase)
            {
                score++;
            }

            if(hasUppercase)
            {
                score++;
            }

            if(hasDigit)
            {
                score++;
            }

            if(hasSpecialChar)
                score++;

            return PasswordStrength.fromLevel(score);
        }

        /**
         * Messages come out in a fixed order, and the array is empty exactly when isValid is true.
         */
        public String[] getErrors()
        {
            List<String> errors = new ArrayList<>();

            if(!hasMinimumLength)
                errors.add("Password is not 8 characters or more");

            if(!hasLowercase)
                errors.add("Password doesn't contain a lowercase character");
            if(!hasUppercase)
                errors.add("Password doesn't contain an uppercase character");
            if(!hasDigit)
                errors.add("Password doesn't contain a number");

            if(!hasSpecialChar)
                errors.add("Password doesn't contain a valid special character: " + describeSpecialCharacters());

            return errors.toArray(new String[0]);
        }

        public boolean isValid()
        {
            return hasMinimumLength && hasLowercase && hasUppercase && hasDigit && hasSpecialChar;
        }
    }

    public enum PasswordStrength
    {
        VERY_WEAK(0),
        WEAK(1),
        MODERATE(2),
        AVERAGE(3),
        GOOD(4),
        STRONG(5);

        private final int level;

        PasswordStrength(int val)
        {
            this.level = val;
        }

        /**
         * Indexes values() directly, so the declaration order of the constants must match levels 0
         * to 5.
         */
        public static PasswordStrength fromLevel(int val)
        {
            if(val < 0 || val > 5)
            {
                throw new IllegalArgumentException("Val was invalid");
            }

            return PasswordStrength.values()[val];
        }

        @Override
        public String toString()
        {
            switch(this)
            {
                case VERY_WEAK: return "Very weak";
                case WEAK: return "Weak";
                case MODERATE: return "Moderate";
                case AVERAGE: return "Average";
                case GOOD: return "Good";
                case STRONG: return "Strong";
                // Reached only if a constant is declared without a matching case.
                default: throw new UnsupportedOperationException("String not supported for " + this);
            }
        }
    }

}
