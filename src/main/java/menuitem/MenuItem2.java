package menuitem;

import java.util.UUID;

/**
 * One button of the home menu. Colours are bare hex text such as "AE1335"; a null colour means
 * the theme default.
 */
public class MenuItem2
{
	private String action;
	private String title;
	private String backgroundColour;
	private String textColour;
	private UUID iconId;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getBackgroundColour()
	{
		return backgroundColour;
	}

	public void setBackgroundColour(String backgroundColour)
	{
		this.backgroundColour = backgroundColour;
	}

	public String getTextColour()
	{
		return textColour;
	}

	public void setTextColour(String textColour)
	{
		this.textColour = textColour;
	}

	/**
	 * The text as shown to the user. The app ships one language, the one the server writes titles
	 * in, so text passes through unchanged and localising twice is harmless.
	 */
	public String localise(String text)
	{
		return text;
	}

	public UUID getIconId()
	{
		return iconId;
	}

	public void setIconId(UUID iconId)
	{
		this.iconId = iconId;
	}
}
