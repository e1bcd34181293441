/*
 * Read-only holder for one premise link. The constructor copies the id, premise id, name and value
 * from a PremiseLink2, and with no setters the fields change only at construction.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.PremiseLink2;

public class PremiseLink {

	private String linkId;
    private String premiseId;
	private String linkName;
    private String linkValue;


    public PremiseLink() {
	}

	public PremiseLink(PremiseLink2 link) {
		this.linkId = link.getPremiseLinkId();
        this.premiseId = link.getPremiseId();
		this.linkName = link.getLinkName();
		this.linkValue = link.getLinkValue();
    }


	public String getLinkId() {
		return linkId;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getLinkValue() {
		return linkValue;
	}

    public String getPremiseId() {
        return premiseId;
    }
}
