package com.pelrelio.activity.main;

/**
 * Expands one camera's row on the UI thread.
 */
class FragmentAlarmV3$AlarmLoad$ExpandItem implements Runnable {
    final FragmentAlarmV3$AlarmLoad alarmLoad;
    final int cameraId;

    FragmentAlarmV3$AlarmLoad$ExpandItem(FragmentAlarmV3$AlarmLoad alarmload, int i) {
        alarmLoad = alarmload;
        cameraId = i;
    }

    @Override
    public void run() {
        FragmentAlarmV3.ListItemData listitemdata;
        // A lookup that throws is treated like a missing row, and nothing changes.
        try {
            listitemdata = alarmLoad.fragment.deviceData.getItem(cameraId);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            listitemdata = null;
        }
        if(listitemdata != null)
        {
            // When reloading, the row is collapsed and emptied first, so old children do not
            // remain beside the new results.
            if(alarmLoad.collapseFirst)
            {
                FragmentAlarmV3.ExpandableItemAdapter adapter = alarmLoad.fragment.adapter;
                adapter.collapse(adapter.getParentPosition(listitemdata), false, false);
                listitemdata.clearChildren();
                listitemdata.setViewType(3);
            }
            listitemdata.setExpanded(true);
            alarmLoad.fragment.adapter.notifyDataSetChanged();
        }
    }
}
