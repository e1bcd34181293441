package menuconfig;

import menuitem.MenuGroup;
import menuitem.MenuItem2;

/**
 * The home menu: the SOS button and the grid of other items. Either part may be null when the
 * customer has not configured it.
 */
public class MenuConfig
{
	public MenuItem2 sosItem;
	public MenuGroup menuGroup;
}
