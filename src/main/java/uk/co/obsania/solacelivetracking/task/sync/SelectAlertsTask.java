/*
 * Async task whose background step does no work and returns no exception.
 */
package uk.co.obsania.solacelivetracking.task.sync;

import com.jalverex.android.task.AbstractAsyncTask;

public class SelectAlertsTask extends AbstractAsyncTask
{
    @Override
    protected Exception doInBackground(Void... voids)
    {
        return null;
    }
}
