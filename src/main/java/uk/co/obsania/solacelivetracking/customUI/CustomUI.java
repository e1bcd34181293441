/*
 * Holds the optional SOS button and button grid rebuilt from stored custom buttons. A null field
 * means that part is not customized. isCustomized is true when at least one is set, and
 * customizedString reports which ones are present without their contents.
 */
package uk.co.obsania.solacelivetracking.customUI;

import uk.co.obsania.solacelivetracking.customUI.model.CustomButton;
import uk.co.obsania.solacelivetracking.customUI.model.CustomGridView;

public class CustomUI {
    public CustomButton sosButton = null;
    public CustomGridView customGridView = null;

    public boolean isCustomized() {
        return this.sosButton != null || this.customGridView != null;
    }

    public String customizedString() {
        return "sosButton: " + (sosButton != null) + ", customGridView: " + (customGridView != null);
    }

    @Override
    public String toString() {
        return "CustomUI{" +
                "sosButton=" + sosButton +
                ", customGridView=" + customGridView +
                '}';
    }
}
