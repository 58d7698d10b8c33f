/*
 * Handles taps on rows of the alarm list owned by V2AlarmDeviceListActivity. Outside edit mode, a
 * tap first checks storage permission. If permission is held, it deletes the row's record from the
 * new-alarm store, shows loading and asks the camera for its version; CameraVersionListener
 * carries the chain on toward cloud playback or the picture view. If permission is missing, it
 * asks for it. In edit mode, a tap toggles the row's selection and refreshes the title count and
 * the select-all button.
 */
package com.pelrelio.activity.alarm;

import android.view.View;
import android.widget.AdapterView;

import com.pelrelio.R;
import com.pelrelio.model.MdXmAlarm;
import permission.DeviceConnector;

class AlarmItemClickListener implements AdapterView.OnItemClickListener {
    final V2AlarmDeviceListActivity owner;

    AlarmItemClickListener(V2AlarmDeviceListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // Both retry flags are cleared on every tap, so the credential and index listeners each
        // get exactly one retry within the chain this tap starts.
        owner.cloudIndexRetried = false;
        owner.cloudCredentialRetried = false;
        if (!owner.editMode) {
            if (DeviceConnector.hasPermission(owner, DeviceConnector.PermissionType.Storage)) {
                // The record is removed from the new-alarm store before the version query is sent,
                // so it is gone whichever way the chain ends.
                owner.newAlarmDao.deleteByRecord(owner.alarms.get(index).getmAlarm()
                        .getRecordId());
                owner.showLoading();
                owner.deviceManager.xmGetInfoManager(owner.cameraId)
                        .xmGetCameraVersion(new CameraVersionListener(this, index));
            } else {
                // Request code 109 is the one onPermissionResult in the activity matches.
                owner.connectDevice(owner, DeviceConnector.PermissionType.Storage, 109, true);
            }
        } else {
            // The item is read from the adapter, so the same MdXmAlarm instance the adapter shows
            // is what enters selectedAlarms.
            owner.toggleSelection((MdXmAlarm) adapterView.getAdapter().getItem(index));

            owner.adapter.notifyDataSetChanged();
            if (owner.selectedAlarms.size() == 0) {
                owner.setTitleWithBack("");
            } else {
                String str = owner.getString(R.string.choosed) +
                        owner.selectedAlarms.size()
                        + owner.getString(R.string.pieces);
                owner.setTitleWithBack(str);
            }

            // Each tap runs both checks to keep allSelected and the button text in step with the
            // counts: 3 of 3 selected shows the inverse label, and 2 of 3 shows select all.
            if (owner.selectedAlarms.size() == owner.alarms.size()) {
                owner.allSelected = true;
                owner.checkAllButton.setText(R.string.inverse);
            }
            if (owner.selectedAlarms.size() < owner.alarms.size()) {
                owner.allSelected = false;
                owner.checkAllButton.setText(R.string.select_all);
            }
        }
    }
}
