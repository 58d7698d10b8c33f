package com.pelrelio.activity.main;

/**
 * Expands one camera's row on the UI thread.
 */
class AlarmExpandTask implements Runnable {
    final LoadAlarmTask alarmLoad;
    final int cameraId;

    AlarmExpandTask(LoadAlarmTask alarmload, int i) {
        alarmLoad = alarmload;
        cameraId = i;
    }

    @Override
    public void run() {
        FragmentAlarmV3.DeviceItem listitemdata;
        // A lookup that throws is treated like a missing row, and nothing changes.
        try {
            listitemdata = alarmLoad.fragment.alarmDataList.get(cameraId);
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
                listitemdata.clearSubItems();
                listitemdata.setItemType(3);
            }
            listitemdata.setExpanded(true);
            alarmLoad.fragment.adapter.notifyDataSetChanged();
        }
    }
}
