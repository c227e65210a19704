/*
 * Supplies the rows of a side menu list, each showing one label from a string array resource and
 * the icon at the same index in a fixed drawable array. The row whose index equals
 * selectedPosition gets a blue label and an "_on" icon, and every other row gets a grey label. Any
 * touch on a row first calls the callback given to the constructor. setPositionSelected only
 * stores the index, so the list shows the change only after it redraws its rows.
 */
package com.evratec.tumeteo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratec.tumeteo.R;

public class MenuLateralAdapter extends BaseAdapter{
    
    private Context ctx;
    private String[] items;
    /**
     * Indexed by row position, so the menu_lateral_items array must have at most three entries or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private int[] drawables = new int[]{
    		R.drawable.menu_lateral_el_tiempo,
    		R.drawable.menu_lateral_configuracion,
    		R.drawable.menu_lateral_sobre_tumeteo    		
    };
    private int selectedPosition = 0;
    
    private Handler.Callback mCallback;
    
    static class ViewHolder {
        TextView nombre;
        ImageView iv;
    }
    
    public MenuLateralAdapter(Context ctx, Handler.Callback vibraCallback) {
    	super();
    	this.ctx = ctx;
    	mCallback = vibraCallback;
    	items = ctx.getResources().getStringArray(R.array.menu_lateral_items);
    }

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row keeps its ViewHolder in the tag, which saves the findViewById lookups.
		if (convertView == null) {
			
			convertView = vi.inflate(R.layout.menu_item, null);
			
			holder = new ViewHolder();
			holder.nombre = (TextView)convertView.findViewById(R.id.text);
			holder.iv = (ImageView)convertView.findViewById(R.id.imageView1);
			
			convertView.setTag(holder);			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nombre.setText(items[position]);
		// The normal icon and the text colour are set again on every bind because a recycled row
		// may still carry the highlight of a row drawn before.
		holder.iv.setImageResource(drawables[position]);
		
		if(position == selectedPosition)
		{
			holder.nombre.setTextColor(Color.parseColor("#1695bf"));
			
			// Only indexes 0 to 2 have an "_on" icon, and a selected index past these keeps the
			// normal icon.
			if (position == 0) {
				holder.iv.setImageResource(R.drawable.menu_lateral_el_tiempo_on);
			} else if (position == 1) {
				holder.iv.setImageResource(R.drawable.menu_lateral_configuracion_on);
			} else if (position == 2) {
				holder.iv.setImageResource(R.drawable.menu_lateral_sobre_tumeteo_on);
			}	
		}
		else
		{
			holder.nombre.setTextColor(Color.parseColor("#aaaaaa"));
		}
		
		// Each bind replaces the row's previous listener, and returning false lets the list still
		// handle the touch as a click. The callback receives a null Message, so it must not read
		// its argument.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCallback.handleMessage(null);
				return false;
			}
		});
		
		return convertView;
	}
	
	public void setPositionSelected(int position) {
		
		this.selectedPosition = position;

	}
	
	

}
