package menuconfig;

import android.content.Context;

import app.model.MenuItemRecord;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import menuitem.MenuGroup;
import menuitem.MenuItem2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The customer's own home-menu buttons, kept in Realm as MenuItemRecords.
 */
public class CustomUiManager
{
	/**
	 * Custom buttons carry no row size, so they are laid out like the default menu.
	 */
	private static final int ROW_SIZE = 3;

	public CustomUiManager(Context context)
	{
	}

	/**
	 * Replaces every stored button. The whole array is parsed before anything is written, so a
	 * bad entry leaves the stored buttons as they were.
	 */
	public void saveCustomButtons(JSONArray buttons) throws JSONException
	{
		List<MenuItemRecord> records = new ArrayList<>();
		for(int i = 0; i < buttons.length(); i++)
		{
			records.add(new MenuItemRecord(buttons.getJSONObject(i)));
		}

		try(Realm realm = Realm.getDefaultInstance())
		{
			realm.executeTransaction(transaction -> {
				transaction.where(MenuItemRecord.class).findAll().deleteAllFromRealm();
				for(MenuItemRecord record : records)
				{
					transaction.copyToRealmOrUpdate(record);
				}
			});
		}
	}

	/**
	 * The stored buttons in sort order, the SOS button apart, or null when none are stored.
	 */
	public MenuConfig getMenuConfig()
	{
		try(Realm realm = Realm.getDefaultInstance())
		{
			List<MenuItemRecord> records = realm.where(MenuItemRecord.class).sort("sortOrder", Sort.ASCENDING).findAll();
			if(records.isEmpty())
			{
				return null;
			}

			MenuConfig config = new MenuConfig();
			config.menuGroup = new MenuGroup();
			config.menuGroup.setRowSize(ROW_SIZE);
			for(MenuItemRecord record : records)
			{
				MenuItem2 item = new MenuItem2();
				item.setAction(record.getFunctionality());
				item.setTitle(record.getTitle());
				item.setBackgroundColour(record.getBackgroundColor());
				item.setTextColour(record.getTintColor());
				item.setIconId(record.getIconId() != null ? UUID.fromString(record.getIconId()) : null);

				if(record.isSosButton())
				{
					config.sosItem = item;
				}
				else
				{
					config.menuGroup.getItems().add(item);
				}
			}
			return config;
		}
	}
}
