/*
 * Confirm handler for the delete dialog. On confirm it runs an AsyncTask that shows the loading
 * indicator. On a background thread, the task builds a copy of the activity's schedule without the
 * chosen entry and sends it through the activity's system. It then removes that entry from the
 * activity's own list, refreshes the adapter and hides the indicator.
 */
package com.pelrelio.activity.main.schedule;

import android.os.AsyncTask;

import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.nordaren.core.model.XmSchedule;

class ConfirmDeleteListener implements DialogConfirmListener {

    /**
     * Gives the task access to the activity and the entry that the delete area was bound to.
     */
    final DeleteClickListener parent;


    ConfirmDeleteListener(DeleteClickListener parent) {
        this.parent = parent;
    }


    class ConfirmDeleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            parent.activity.showLoading();
        }


        @Override
        protected Void doInBackground(Void... v) {
            XmSchedule newSchedule = parent.activity.adapter.buildScheduleWithout(parent.details);
            parent.activity.system.xmSchedule(newSchedule);

            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
            parent.activity.schedule.getItems().remove(parent.details);
            parent.activity.adapter.notifyDataSetChanged();
            parent.activity.closeLoading();
        }
    }


    @Override
    public void onConfirm() {
        new ConfirmDeleteTask().execute();
    }
}
