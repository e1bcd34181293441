/*
 * Builds a snapshot of a customer's branding (primary colour, secondary colour and logo id) that
 * can be compared field by field. getCurrent reads the logged-in customer from RealmCustomer and
 * passes it to from, which copies the three strings as they are, with no parsing or defaults.
 * equals treats two themes as equal when each of the three pairs matches through
 * Utilities.areObjectsEqual.
 */
package uk.co.obsania.solacelivetracking.customTheme;

import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class CustomTheme {
    private String primaryColour;
    private String secondaryColour;
    private String logoId;

    public CustomTheme() {}

    /**
     * Returns null when no customer is logged in, because from passes a null customer straight
     * through.
     */
    public static CustomTheme getCurrent() {
        return from(RealmCustomer.getLoggedInCustomer());
    }

    public static CustomTheme from(Customer customer) {
        if (customer == null) {
            return null;
        }

        CustomTheme theme = new CustomTheme();
        theme.primaryColour = customer.getPrimaryColour();
        theme.secondaryColour = customer.getSecondaryColour();
        theme.logoId = customer.getLogoId();
        return theme;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof CustomTheme)) {
            return false;
        }

        CustomTheme theme = (CustomTheme) obj;
        // Fields can be null here, since they are copied unchanged from the customer.
        return Utilities.areObjectsEqual(primaryColour, theme.primaryColour) &&
               Utilities.areObjectsEqual(secondaryColour, theme.secondaryColour) &&
               Utilities.areObjectsEqual(logoId, theme.logoId);
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public String getLogoId() {
        return logoId;
    }
}
