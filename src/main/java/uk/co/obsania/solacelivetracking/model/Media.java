/*
 * Plain in-memory copy of a media record, built field by field from a Media2 object or left empty
 * and filled through setters.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.Media2;

public class Media
{

	private String mediaId;
	private String mediaName;
	private String mimeType;
	private String alertId;
	private String premiseId;


	public Media()
	{
	}


	/**
	 * Copies each of the five fields once, so later reassignments on the source object are not
	 * seen here. premiseId is set only in this constructor, since the class has no setter for it.
	 */
	public Media(final Media2 alertMediaRealm)
	{

		this.mediaId = alertMediaRealm.getMediaId();
		this.mediaName = alertMediaRealm.getMediaName();
		this.mimeType = alertMediaRealm.getMimeType();
		this.alertId = alertMediaRealm.getAlertId();
		this.premiseId = alertMediaRealm.getUrl();
	}


	public String getAlertId()
	{
		return this.alertId;
	}

	public String getMediaId()
	{
		return this.mediaId;
	}

	public String getMediaName()
	{
		return this.mediaName;
	}

	public String getMimeType()
	{
		return this.mimeType;
	}

	public String getPremiseId()
	{
		return this.premiseId;
	}

	public void setAlertId(final String alertId)
	{
		this.alertId = alertId;

	}

	public void setMediaId(final String mediaId)
	{
		this.mediaId = mediaId;

	}

	public void setMediaName(final String mediaName)
	{
		this.mediaName = mediaName;

	}

	public void setMimeType(final String mimeType)
	{
		this.mimeType = mimeType;

	}
}
