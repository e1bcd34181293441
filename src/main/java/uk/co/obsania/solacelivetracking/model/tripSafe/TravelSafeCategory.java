package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.Category;

public class TravelSafeCategory {
    private String id, name;

    /**
     * A null category is accepted and leaves id and name null, so guidelines without a
     * (sub-)category still get a wrapper.
     */
    public TravelSafeCategory(Category category){
        if(category == null)
            return;

        id = category.getId();
        name = category.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
