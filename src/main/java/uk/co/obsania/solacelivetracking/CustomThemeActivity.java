/*
 * Colours the toolbar, its navigation and menu icons, and the status bar with the background and
 * foreground colours read from CacheCleaner. applyDefaultColors applies the app's colour resources
 * instead. A null toolbar leaves only the status bar coloured. Icons are tinted directly, while
 * menu items without icons have their text recoloured after a post.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import theme.CacheCleaner;

import java.util.ArrayList;

public class CustomThemeActivity extends ToolbarActivity
{
	/**
	 * Ids with no view, or whose view isn't a TextView, are skipped.
	 */
	private void setTextViewColors(ArrayList<Integer> ids, int color)
	{
		for(Integer id : ids)
		{
			View view = findViewById(id);

			if(view instanceof TextView)
			{
				((TextView)view).setTextColor(color);
			}
		}
	}

	protected void applyThemeColors()
	{
		int background = CacheCleaner.getBackgroundColor();
		int foreground = CacheCleaner.getForegroundColor();

		applyToolbarColors(background, foreground);
	}

	protected void applyToolbarColors(int background, int foreground)
	{
		if(toolbar != null)
		{
			toolbar.setBackgroundColor(background);
			toolbar.setTitleTextColor(foreground);

			Drawable navIcon = toolbar.getNavigationIcon();

			if(navIcon != null)
			{
				navIcon.setColorFilter(foreground, PorterDuff.Mode.SRC_ATOP);
			}
		}

		Window window = getWindow();
		// This flag must be set for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(background)));
	}

	protected void applyDefaultColors()
	{
		applyToolbarColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorSecondary));
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);
		final int foreground = CacheCleaner.getForegroundColor();
		final ArrayList<Integer> iconlessIds = new ArrayList<>();

		if(toolbar != null)
		{
			for(int i = 0; i < menu.size(); i++)
			{
				MenuItem item = menu.getItem(i);

				if(item.getIcon() != null)
				{
					Drawable icon = menu.getItem(i).getIcon();

					if(icon != null)
					{
						// mutate gives this icon its own state, so the tint doesn't spread to
						// other drawables loaded from the same resource.
						icon.mutate();
						icon.setColorFilter(foreground, PorterDuff.Mode.SRC_ATOP);
					}
				}
				else
				{
					// Items without an icon show as text, so their ids are collected and that text
					// is recoloured instead.
					iconlessIds.add(item.getItemId());
				}
			}

			if(iconlessIds.size() > 0)
			{
				// Posted to run after the toolbar's pending work, when views for these ids may
				// exist. The foreground colour is captured now.
				toolbar.post(() -> setTextViewColors(iconlessIds, foreground));
			}
		}

		return result;
	}
}
