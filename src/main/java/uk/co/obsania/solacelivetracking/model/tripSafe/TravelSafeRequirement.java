/*
 * Maps a Restriction into a requirement. Category, sub-category and documents are each wrapped
 * only when present, and summary, details and start date are copied as plain strings.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import io.realm.RealmList;

import java.util.List;

import app.travel.Document;
import app.travel.Restriction;

public class TravelSafeRequirement {
    private TravelSafeCategory category, subCategory;
    private String summary, details, startDate;
    private List<TravelSafeDocument> documents;

    public TravelSafeRequirement(Restriction restriction){
        // An absent category or sub-category leaves the field null rather than an empty
        // TravelSafeCategory.
        if(restriction.getCategory() != null)
            category = new TravelSafeCategory(restriction.getCategory());

        if(restriction.getSubCategory() != null)
            subCategory = new TravelSafeCategory(restriction.getSubCategory());

        summary = restriction.getSummary();
        details = restriction.getDetails();
        startDate = restriction.getStartDate();

        // Documents are collected in a Realm RealmList, which implements List. A null source list
        // leaves documents null, while an empty one gives an empty list.
        if(restriction.getDocuments() != null){
            documents = new RealmList<>();
            for (Document document : restriction.getDocuments())
                documents.add(new TravelSafeDocument(document));
        }
    }

    public TravelSafeCategory getCategory() {
        return category;
    }

    public String getDetails() {
        return details;
    }

    public List<TravelSafeDocument> getDocuments() {
        return documents;
    }

    public String getStartDate() {
        return startDate;
    }

    public TravelSafeCategory getSubCategory() {
        return subCategory;
    }

    public String getSummary() {
        return summary;
    }
}
