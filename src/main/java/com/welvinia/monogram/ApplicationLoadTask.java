/*
 * Runs ApplicationActivity.initializeApplication off the UI thread, with the activity's onPreLoad
 * before it and onLoad after it, both on the UI thread. Finishing and cancelling both clear
 * activity.initTask, but only a finished run calls onLoad.
 */
package com.welvinia.monogram;

import android.os.AsyncTask;

class ApplicationLoadTask extends AsyncTask<Void, Void, Void>
{
    final ApplicationActivity activity;

    ApplicationLoadTask(ApplicationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        activity.onPreLoad();
    }

    @Override
    protected Void doInBackground(Void... nothing)
    {
        ApplicationActivity.initializeApplication(activity.getMonogramApplication());
        return null;
    }

    @Override
    public void onCancelled()
    {
        activity.initTask = null;
    }

    @Override
    protected void onPostExecute(Void data)
    {
        activity.initTask = null;
        activity.onLoad();
    }
}
