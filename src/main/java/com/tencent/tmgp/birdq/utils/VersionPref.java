/*
 * A settings row that shows the installed version name. When the JSON stored under KEY_NEW_VERSION
 * has a higher versionCode than the installed app, it shows a red dot and makes both the row and
 * the dot clickable. onBindView keeps the parsed record in newVj, and onClick checks the code
 * again before opening the update dialog.
 */
package com.tencent.tmgp.birdq.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tmgp.birdq.Constants;
import com.tencent.tmgp.birdq.MyAppPreference;
import com.tencent.tmgp.birdq.MyApplication;
import com.tencent.tmgp.birdq.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VersionPref extends Preference implements View.OnClickListener {
	private String v;
	private JSONObject newVj;

	public VersionPref(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VersionPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_update);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		TextView version = (TextView) view.findViewById(R.id.version);
		// The update check runs only when the bound layout contains a version view.
		if (version != null) {
			v = MyUtils.getCurrentVersionName();
			version.setText(v);
			ImageButton redDot = (ImageButton) view.findViewById(R.id.redDot);
			String newV = MyAppPreference.getInstance().getmPreferences().getString(Constants.KEY_NEW_VERSION, "");
			RelativeLayout versionLayout = (RelativeLayout) view.findViewById(R.id.versionLayout);
			if(newV == null){
				redDot.setVisibility(View.INVISIBLE);
			}else{
				try {
					// Parse errors are swallowed, leaving no click handler attached.
					newVj = (JSONObject)new JSONTokener(newV).nextValue();
					if(newVj != null){
						int versionCode = newVj.getInt("versionCode");
						// Example: a stored versionCode of 12 against installed 11 shows the dot;
						// an equal or lower code leaves the row without a handler.
						if (versionCode > MyUtils.getCurrentVersionCode()) {
							redDot.setVisibility(View.VISIBLE);
							versionLayout.setOnClickListener(this);
							redDot.setOnClickListener(this);
						}
					}
				} catch (JSONException e) {}
			}
		}
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		// A null value is ignored; otherwise notifyChanged asks for a rebind, and onBindView then
		// sets v to the installed version name again.
		if(v != null){
			this.v = v;
			notifyChanged();
		}
	}
	@Override
	public void onClick(View v) {
		try {
			if(newVj != null){
				int versionCode = newVj.getInt("versionCode");
				// Checked again because newVj persists from the last bind; the dialog opens on the
				// current activity with the stored record.
				if (versionCode > MyUtils.getCurrentVersionCode()) {
					WVersionManager versionManager = new WVersionManager(
							MyApplication.mContext.getCurrentActivity());
					versionManager.showDialog(newVj,true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
