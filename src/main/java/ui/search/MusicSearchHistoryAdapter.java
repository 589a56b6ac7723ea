/*
 * List adapter that shows the entries of a fixed string array starting with the text typed so far.
 * It is used by views that call getFilter(). performFiltering builds a new list of matches, and
 * publishResults swaps that list in and notifies observers. getView reuses recycled rows through a
 * ViewHolder that caches the name TextView.
 */
package ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalmeren.ui.R;

import java.util.ArrayList;

public class MusicSearchHistoryAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * Starts empty, so the list shows nothing until the first filter result is published.
	 */
	private ArrayList<String> filteredItems = new ArrayList<>();
	private LayoutInflater inflater;
	private String[] items;

	public MusicSearchHistoryAdapter(Context context, String[] items) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
	}

	@Override
	public String getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

    @Override
    public Filter getFilter() {
	    return  new Filter() {

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults oReturn = new FilterResults();
	            ArrayList<String> results = new ArrayList<>();
	            // A null constraint gives an empty result, so clearing the filter shows no
	            // entries.
	            if (constraint != null) {
	                for (String cityname : items) {
	                    // The prefix match is case sensitive. For example, "ro" matches "rock" but
	                    // not "Rock".
	                    if (cityname.startsWith(constraint.toString())) {
	                        results.add(cityname);
	                    }
	                }
	            }
	            oReturn.values = results;
	            oReturn.count = results.size();
	            return oReturn;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// The whole list reference is replaced rather than changed in place, and the
	        	// data-set-changed notification then refreshes the rows.
	        	filteredItems = (ArrayList<String>)results.values;
	            notifyDataSetChanged();
	        }
	    };
	}

	static class ViewHolder {
		TextView nameView;

		ViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.name);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Rows are inflated without a parent, and the holder is stored as the tag so recycled
			// views skip findViewById.
			convertView = inflater.inflate(R.layout.layout_music_search_history, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(getItem(position));
		return convertView;
	}
}
