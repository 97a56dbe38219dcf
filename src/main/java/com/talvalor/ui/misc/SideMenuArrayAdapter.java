/*
 * Builds the side-menu rows from a fixed array of label strings. Each row is inflated from
 * sidemenu_item and gets its label text, and an icon is chosen by matching the label's prefix
 * against known menu strings.
 */
package com.talvalor.ui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.newotp.R;

public class SideMenuArrayAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] values;

	public SideMenuArrayAdapter( Context context, String[] values ) {

		// The layout id -1 is never used for inflation, because getView builds every row from its
		// own layout.
		super( context, -1, values );
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// A fresh row is inflated on every call. The parent is passed for layout parameters with
		// attach set to false, because the list adds the row itself.
		View rowView = inflater.inflate( R.layout.sidemenu_item, parent, false );
		TextView textView = rowView.findViewById( R.id.item_text );
		ImageView imageView = rowView.findViewById( R.id.item_icon );

		textView.setText( values[position] );

		String s = values[position];

		// The first matching prefix wins. The "Export" prefix is a fixed literal rather than a
		// resource string, and a label that matches none of the prefixes keeps whatever image the
		// row layout sets.
		if ( s.startsWith( context.getApplicationContext().getString( R.string.menu_info ) ) ) {
			imageView.setImageResource( R.drawable.info );
		} else if ( s.startsWith( context.getApplicationContext().getString( R.string.settings_label ) ) ) {
			imageView.setImageResource( R.drawable.settings );
		} else if ( s.startsWith( context.getApplicationContext().getString( R.string.menu_unpair ) ) ) {
			imageView.setImageResource( R.drawable.unpair );
		} else if ( s.startsWith( "Export" ) ) {
			imageView.setImageResource( R.drawable.ic_import_export_white );
		}
		return rowView;
	}
}
