/*
 * Mutable holder for one notification type's radius and its three filter groups for countries,
 * categories and risks.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

public class NotificationSettings
{
	private UUID notificationTypeId;

	private int notificationRadiusKM;

	private FiltersCount countries;

	private FiltersCount categories;

	private FiltersCount risks;


	public NotificationSettings()
	{
	}


	/**
	 * The UUID and radius are copied as values, while each of the three FiltersCount fields gets a
	 * new instance built from the source's, so the copy and the source hold distinct FiltersCount
	 * objects.
	 */
	public NotificationSettings(final NotificationSettings notificationSetting)
	{
		this.notificationTypeId = notificationSetting.notificationTypeId;
		this.notificationRadiusKM = notificationSetting.notificationRadiusKM;
		this.countries = new FiltersCount(notificationSetting.countries);
		this.categories = new FiltersCount(notificationSetting.categories);
		this.risks = new FiltersCount(notificationSetting.risks);
	}

	public FiltersCount getCategories()
	{
		return this.categories;
	}

	public FiltersCount getCountries()
	{
		return this.countries;
	}


	public int getNotificationRadiusKM()
	{
		return this.notificationRadiusKM;
	}

	public UUID getNotificationTypeId()
	{
		return this.notificationTypeId;
	}

	public FiltersCount getRisks()
	{
		return this.risks;
	}

	/**
	 * The setters store the given FiltersCount reference as is, so the caller and this object then
	 * share it.
	 */
	public void setCategories(final FiltersCount categories)
	{
		this.categories = categories;
	}

	public void setCountries(final FiltersCount countries)
	{
		this.countries = countries;
	}

	public void setNotificationRadiusKM(final int notificationRadiusKM)
	{
		this.notificationRadiusKM = notificationRadiusKM;
	}

	public void setNotificationTypeId(final UUID notificationTypeId)
	{
		this.notificationTypeId = notificationTypeId;
	}

	public void setRisks(final FiltersCount risks)
	{
		this.risks = risks;
	}
}
