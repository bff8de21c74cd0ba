/*
 * Displays MicrositeHistory entries as list rows, each showing its created date and content text,
 * with alternating row shading.
 */
package cz.sw.upis.upisand.myflight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MicrositeHistory;

import java.util.List;

public class MessageHistoryAdapter extends ArrayAdapter<MicrositeHistory> {
	
	public MessageHistoryAdapter (final Context context, final List<MicrositeHistory> data ){
		super(context, 0, data);
	}
	@Override
	public View getView (final int position, final View convertView, final ViewGroup parent){
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final MicrositeHistory item = getItem(position);
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's own background and odd rows need no reset.
		final View v = inflater.inflate(R.layout.myflight_messageitem, parent, false);
		((TextView) v.findViewById(R.id.msgDate)).setText(item.created);
		((TextView) v.findViewById(R.id.msgContent)).setText(item.content);
		// Even positions (0, 2, 4…) get a translucent black overlay with alpha 60 out of 255,
		// while odd rows keep the layout default.
		if (position % 2 == 0){
			v.setBackgroundColor(Color.argb(60, 0, 0, 0));
		}
		return v;
		

	}
	
	

}
