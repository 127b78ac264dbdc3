/*
 * Feeds a list of event items into rows of the eventlist_list_item layout, showing a thumbnail,
 * name, place, price and a French start date. The constructor prepares the shared image loader,
 * the inflater and the font. getView inflates a row only when no recycled view is passed in, and
 * caches its child views in a ViewHolder tag so later calls only rebind data. The row count
 * follows the size of the list given to the constructor.
 */
package com.syravan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.app.R;
import com.syravan.lazy.ImageLoader;
import com.syravan.model.ListViewItem;

import java.util.List;

public class CustomListViewAdapter extends BaseAdapter {

	Context context;
	List<ListViewItem> items;
	LayoutInflater inflater;
	/**
	 * Static, so one loader is shared by every instance of this adapter; it is created once, from
	 * the application context rather than the context passed in.
	 */
	public static ImageLoader imageLoader=null;
	Typeface tf;
	/**
	 * Indexed by month number minus one, so a MonthStart of "3" gives index 2, "Mars"; a value
	 * outside 1 to 12 throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
	 * NumberFormatException.
	 */
	private String[] month ={"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"};

	public CustomListViewAdapter(Context context,
			List<ListViewItem> items) {
		super();
		this.context = context;
		this.items = items;
		if(imageLoader==null)
			imageLoader=new ImageLoader(context.getApplicationContext());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tf=Typeface.createFromAsset(context.getAssets(),"OpenSans.ttf"); 
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		ListViewItem item=items.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.eventlist_list_item, null);

			holder = new ViewHolder();
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.place = (TextView) convertView
					.findViewById(R.id.place);
			holder.price = (TextView) convertView
					.findViewById(R.id.price);
			holder.day = (TextView) convertView
					.findViewById(R.id.date);
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		imageLoader.DisplayImage(item.id, holder.imgThumbnail);
		holder.name.setTypeface(tf);
		holder.place.setTypeface(tf);
		holder.price.setTypeface(tf);
		holder.day.setTypeface(tf);
		holder.name.setText(item.Name);
		holder.place.setText(item.Place);
		holder.price.setText(item.Price);
		
		if(item.Starting)
			holder.day.setText("À partir du " + item.DayStart + " " + month[Integer.parseInt(item.MonthStart)-1]);
		else
			holder.day.setText(item.DayStart + " " + month[Integer.parseInt(item.MonthStart)-1]);

		return convertView;
	}

	static class ViewHolder {
		ImageView imgThumbnail;
		TextView name;
		TextView place;
		TextView price;
		TextView day;
	}

}
