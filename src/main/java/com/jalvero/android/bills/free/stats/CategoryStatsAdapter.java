/*
 * Binds CategoryData rows to list items showing name, formatted amount and percentage of a total
 * given through setSum. getView inflates the row layout only for new views and caches their text
 * views in a ViewHolder tag, so recycled rows just get their text rebound.
 */
package com.jalvero.android.bills.free.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;

import java.util.List;

public class CategoryStatsAdapter extends ArrayAdapter<CategoryData> {

	LayoutInflater inflater;
	Context context;

	int selectedId = -1;
	/**
	 * Percentage base; it starts at 0, so setSum must be called before rows are drawn.
	 */
	double sum;

	public CategoryStatsAdapter(Context context, int resource,
			int textViewResourceId, List<CategoryData> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its ViewHolder, so only new views are inflated and
		// tagged.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_pie_chart_list_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		CategoryData item = getItem(position);

		holder.categoryName.setText(item.name);
		holder.categoryAmount.setText(Preferences.getFormattedCurrency(context, item.value
				+ ""));

		// For value 25 and sum 200 this shows "12.5%"; zero or negative values show "0%" without
		// dividing.
		if (item.value > 0) {
			holder.categoryPercent.setText(String.format("%.1f", (item.value / sum) * 100) + "%");
		} else
			holder.categoryPercent.setText("0%");

		// A recycled view may carry another background, so each row is reset to transparent.
		convertView.setBackgroundResource(android.R.color.transparent);

		return convertView;
	}

	/**
	 * Stores the chosen category id and asks the list to redraw.
	 */
	public void setSelectedItem(int categoryId) {
		selectedId = categoryId;
		notifyDataSetChanged();
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	class ViewHolder {
		TextView categoryName, categoryPercent, categoryAmount;

		public ViewHolder(View view) {
			categoryName = (TextView) view.findViewById(R.id.category_name);
			categoryPercent = (TextView) view
					.findViewById(R.id.category_percent);
			categoryAmount = (TextView) view.findViewById(R.id.category_amount);
		}
	}
}
