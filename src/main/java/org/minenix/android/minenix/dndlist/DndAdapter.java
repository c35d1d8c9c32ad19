/*
 * Shows each display name in a list row, coloured from a per-version colour table with a default
 * fallback. The display name at a position is turned into a Bible index and then a version code,
 * which is the key into that table. Recycled rows are reused and only missing rows are inflated.
 */
package org.minenix.android.minenix.dndlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.minenix.android.minenix.R;
import org.minenix.android.minenix.Util;

public class DndAdapter extends ArrayAdapter<String> {
	int mTextViewResourceId;
	Context mContext;
	ArrayList<String> mVersions;
	public DndAdapter(Context context, int resource, ArrayList<String> versions) {
		super(context, resource, versions);
		mTextViewResourceId = resource;
		mContext = context;
		mVersions = versions;
	} 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if(item == null){
			// The context is cast to Activity to get its inflater, so this adapter needs an
			// Activity as its context.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			item = inflater.inflate(mTextViewResourceId, null);
		}
		TextView tvVerName = (TextView)item.findViewById(R.id.version_name);
		item.setBackgroundColor(Util.gBackgroundColor);
		Integer textColor = Util.gVerTextColor.get(Util.getVersionCode(mContext.getResources(), Util.getBibleIndex(mContext.getResources(), mVersions.get(position))));
		
		// A missing entry or a stored 0 both count as having no custom colour, so the global text
		// colour is used.
		if(textColor != null && textColor != 0){
			tvVerName.setTextColor(textColor);
		}
		else{
			tvVerName.setTextColor(Util.gTextColor);
		}
		tvVerName.setText(mVersions.get(position));
		return item;
	}
}
