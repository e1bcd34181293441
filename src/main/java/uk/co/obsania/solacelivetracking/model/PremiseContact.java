/*
 * Read-only snapshot of a premise contact record. Its single constructor copies all twelve fields
 * from a PremiseContact2, and the class exposes getters only, so a changed value needs a new
 * instance.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;

import app.model.PremiseContact2;

public class PremiseContact
{

	private String id;
	private String premiseId;
	private String contactId;
	private String contactName;
	private String contactDescription;
	private String email;
	private String emailTypeId;
	private String phoneNumber;
	private String phoneNumberTypeId;
	private String customerId;
	/**
	 * getDateCreated returns this same Date object rather than a copy, so a caller that mutates it
	 * changes this contact's creation time.
	 */
	private Date dateCreated;
	private boolean isSolaceUser;


	/**
	 * Takes every value from the record at construction time, so later reassignments on the record
	 * are not seen here.
	 */
	public PremiseContact(final PremiseContact2 premiseContactRealm)
	{
		this.id = premiseContactRealm.getId();
		this.premiseId = premiseContactRealm.getPremiseId();
		this.contactId = premiseContactRealm.getContactId();
		this.contactName = premiseContactRealm.getContactName();
		this.contactDescription = premiseContactRealm.getContactDescription();
		this.email = premiseContactRealm.getEmail();
		this.emailTypeId = premiseContactRealm.getEmailTypeId();
		this.phoneNumber = premiseContactRealm.getPhoneNumber();
		this.phoneNumberTypeId = premiseContactRealm.getPhoneNumberTypeId();
		this.customerId = premiseContactRealm.getCustomerId();
		this.dateCreated = premiseContactRealm.getDateCreated();
		this.isSolaceUser = premiseContactRealm.isSolaceUser();
	}


	public String getContactDescription()
	{
		return this.contactDescription;
	}

	public String getContactId()
	{
		return this.contactId;
	}

	public String getContactName()
	{
		return this.contactName;
	}

	public String getCustomerId()
	{
		return this.customerId;
	}

	public Date getDateCreated()
	{
		return this.dateCreated;
	}

	public String getEmail()
	{
		return this.email;
	}

	public String getEmailTypeId()
	{
		return this.emailTypeId;
	}

	public String getId()
	{
		return this.id;
	}

	public String getPhoneNumber()
	{
		return this.phoneNumber;
	}

	public String getPhoneNumberTypeId()
	{
		return this.phoneNumberTypeId;
	}

	public String getPremiseId()
	{
		return this.premiseId;
	}

	public boolean isSolaceUser()
	{
		return this.isSolaceUser;
	}

}
