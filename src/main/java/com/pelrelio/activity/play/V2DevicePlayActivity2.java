/*
 * Gets the SDK system object, its PTZ play controller and its extra binder manager, then wires
 * four buttons to two edit fields and a status text. The next button cycles device names and
 * server codes into the fields. The clear button empties the status text, and the action button
 * disables itself. A handler writes status strings sent as messages.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.List;

/**
 *
 * 已废弃
 */
@Deprecated
public class V2DevicePlayActivity2 extends BaseActivity {
	private Context context = this;

	IXmSystem xmSystem4;
	IXmPTZPlayCtrl ptzController;
	IXmExtraBinderManager extraBinderManager;

	Button connectButton;
	Button clearButton;
	Button nextButton;
	Button actionButton;
	List<XmDevice> devices;
	/**
	 * This counts presses of next and is taken modulo the list size; with three devices, presses
	 * 0, 1, 2 and 3 show entries 0, 1, 2 and 0.
	 */
	int deviceIndex = 0;

	EditText ipEdit;
	EditText portEdit;
	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play2);

		xmSystem4 = SdkRegistry.getInstance();
		ptzController = xmSystem4.xmGetPTZPlayController();
		extraBinderManager = xmSystem4.xmGetExtraBinderManager();
		statusText = (TextView) findViewById(R.id.tv_show);
		ipEdit = (EditText) findViewById(R.id.ip);
		portEdit = (EditText) findViewById(R.id.port);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no device list, a press does nothing and the index does not advance.
				if (devices != null) {
					int i = deviceIndex % devices.size();
					ipEdit.setText(devices.get(i).getmName());
					portEdit.setText(devices.get(i).getmServerCode());
					deviceIndex++;
				}
			}
		});
		connectButton = (Button) findViewById(R.id.connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XmDevice device = new XmDevice();
				device.setmName(ipEdit.getText().toString());
				device.setmServerCode(portEdit.getText().toString());
			}
		});
		clearButton = (Button) findViewById(R.id.clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusText.setText("");
			}
		});
		actionButton = (Button) findViewById(R.id.button);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionButton.setEnabled(false);
			}
		});
	}


	/**
	 * The handler is created while the activity is built on the main thread, so its messages run
	 * on the main looper and may touch views.
	 */
	Handler handler21 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For 291 and 292, msg.obj must be a String, or the cast throws ClassCastException.
			if (msg.what == 291) {
				statusText.setText((String) msg.obj);
			}
			if (msg.what == 292) {
				statusText.setText((String) msg.obj);
			}
			if (msg.what == 293) {
				statusText.setText("Serching...");
			}
		}
	};

}
