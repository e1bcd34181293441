package uk.co.obsania.solacelivetracking.filters;

import java.util.List;

import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

/**
 * Supplies feed categories and risks, each paired with its checked state, through two getters.
 */
public interface IntelligenceDataDelegate {
    List<CheckedObject<FeedCategory>> getCheckedCategories();
    List<CheckedObject<Risk>> getCheckedRisks();
}
