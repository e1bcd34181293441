package uk.co.obsania.solacelivetracking;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base activity whose layout carries a Toolbar with the id toolbar. After setContentView, a
 * subclass calls initToolbar to make that toolbar its action bar. In a layout without one, toolbar
 * and actionBar stay null.
 */
public class ToolbarActivity extends AppCompatActivity
{
	protected Toolbar toolbar;
	protected ActionBar actionBar;

	protected void initToolbar()
	{
		toolbar = findViewById(R.id.toolbar);

		if(toolbar != null)
		{
			setSupportActionBar(toolbar);
			actionBar = getSupportActionBar();
		}
	}

	public ActionBar getToolbarActionBar()
	{
		return actionBar;
	}
}
