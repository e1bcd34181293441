/*
 * Checks a password against five rules: at least eight characters after trimming, a lowercase
 * letter, an uppercase letter, a digit, and a character from a fixed special set. validate scans
 * the password once and fills a PasswordResult. That result then gives pass or fail, the failure
 * messages, and a strength level equal to the number of rules met.
 */
package uk.co.obsania.solacelivetracking.util;

import java.util.ArrayList;

public class PasswordEnforcer {
    private final String password;

    public PasswordEnforcer(String password) {
        if (password == null) {
            throw new IllegalArgumentException("Password can not be null");
        }
        // Leading and trailing whitespace is dropped before any check, so "  abc  " counts as
        // three characters.
        this.password = password.trim();
    }

    /**
     * Returns a fresh array on each call, so a caller that changes it cannot alter the set the
     * checks use.
     */
    public static char[] setOfSpecialCharacters() {
        return new char[]{'!', '£', '^', '&', '*', '(', ')', '-', '_', '+', '@', '#', '$', '%'};
    }

    private static String specialCharactersToString() {
        StringBuilder builder = new StringBuilder();
        for (char c : setOfSpecialCharacters()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static boolean isSpecialCharacter(char c) {
        for (char special : setOfSpecialCharacters()) {
            if (special == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each flag is only updated while it is still false, which locks it to true once any character
     * matches; without the guards a later character would reset it. Character's Unicode-aware
     * tests mean non-ASCII letters and digits also count. For example, "abcdefg1" has length 8, a
     * lowercase letter and a digit, but no uppercase or special character.
     */
    public PasswordResult validate() {
        PasswordResult result = new PasswordResult();
        result.sufficientLength = password.length() > 7;
        for (char c : password.toCharArray()) {
            if (!result.containsLowercase) {
                result.containsLowercase = Character.isLowerCase(c);
            }
            if (!result.containsUppercase) {
                result.containsUppercase = Character.isUpperCase(c);
            }
            if (!result.containsNumber) {
                result.containsNumber = Character.isDigit(c);
            }
            if (!result.containsSpecialCharacter) {
                result.containsSpecialCharacter = isSpecialCharacter(c);
            }
        }

        return result;
    }

    public enum PasswordStrength {
        VERY_WEAK(0),
        WEAK(1),
        MODERATE(2),
        AVERAGE(3),
        GOOD(4),
        STRONG(5);

        private final int val;

        PasswordStrength(int i) {
            this.val = i;
        }

        /**
         * Looks the level up by declaration position, so the constants must stay in the order that
         * matches 0 to 5. Values outside that range throw.
         */
        public static PasswordStrength getPasswordStrength(int val) {
            if (val < 0 || val > 5) {
                throw new IllegalArgumentException("Val was invalid");
            }
            return PasswordStrength.values()[val];
        }

        @Override
        public String toString() {
            switch (this) {
                case STRONG:
                    return "Strong";

                case GOOD:
                    return "Good";

                case AVERAGE:
                    return "Average";

                case MODERATE:
                    return "Moderate";

                case WEAK:
                    return "Weak";

                case VERY_WEAK:
                    return "Very weak";
            }

            throw new UnsupportedOperationException("String not supported for "+this);
        }
    }

    /**
     * Public mutable flags, all false until validate sets them.
     */
    public static class PasswordResult {
        public boolean sufficientLength = false;
        public boolean containsLowercase = false;
        public boolean containsUppercase = false;
        public boolean containsNumber = false;
        public boolean containsSpecialCharacter = false;

        public boolean isValid() {
            return sufficientLength &&
                    containsLowercase &&
                    containsUppercase &&
                    containsNumber &&
                    containsSpecialCharacter;
        }

        /**
         * Returns one message per unmet rule in a fixed order, and an empty array when all rules
         * pass.
         */
        public String[] getReasons() {
            ArrayList<String> reasonsList = new ArrayList<>();

            if (!sufficientLength) {
                reasonsList.add("Password is not 8 characters or more");
            }
            if (!containsLowercase) {
                reasonsList.add("Password doesn't contain a lowercase character");
            }
            if (!containsUppercase) {
                reasonsList.add("Password doesn't contain an uppercase character");
            }
            if (!containsNumber) {
                reasonsList.add("Password doesn't contain a number");
            }
            if (!containsSpecialCharacter) {
                reasonsList.add("Password doesn't contain a valid special character: " + specialCharactersToString());
            }

            return reasonsList.toArray(new String[0]);
        }

        /**
         * Counts the rules met, which always falls in 0 to 5. For example, the "abcdefg1" result
         * meets three rules and gives AVERAGE, and only a fully valid password reaches STRONG.
         */
        public PasswordStrength getPasswordStrength() {
            int strength = 0;

            if (sufficientLength) {
                strength++;
            }
            if (containsLowercase) {
                strength++;
            }
            if (containsUppercase) {
                strength++;
            }
            if (containsNumber) {
                strength++;
            }
            if (containsSpecialCharacter) {
                strength++;
            }

            return PasswordStrength.getPasswordStrength(strength);
        }
    }
}
