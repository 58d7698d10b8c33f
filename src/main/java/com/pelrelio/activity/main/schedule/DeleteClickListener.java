/*
 * Click handler for a schedule row's delete area. It opens a confirm/cancel dialog whose two
 * listeners both hold this object, so the confirm path can reach the activity and the row's entry
 * through the two fields below.
 */
package com.pelrelio.activity.main.schedule;

import android.view.View;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmScheduleDetails;

class DeleteClickListener implements View.OnClickListener {
    final ScheduleActivity activity;
    /**
     * The entry removed if the user confirms; ConfirmDeleteTask reads it both to build the new
     * schedule and to remove it from the local list.
     */
    final XmScheduleDetails details;


    DeleteClickListener(ScheduleActivity activity, XmScheduleDetails details) {
        this.activity = activity;
        this.details = details;
    }


    @Override
    public void onClick(View v) {
        PwInfoDialog dialog = new PwInfoDialog(this.activity.activityInstance);

        dialog.setMessage(R.string.iot_confirm_delete_schedule)
              .setConfirmButton(R.string.confirm,
                 new ConfirmDeleteListener(DeleteClickListener.this)
              ).setCancelButton(R.string.cancel,
                  new CancelDeleteListener(DeleteClickListener.this)
               );
       dialog.show();
    }
}
