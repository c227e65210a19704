/*
 * Lists the live-weather messages stored in the app database, newest first, and counts how many
 * are unread. The constructor and every notifyDataSetChanged call reload the whole list from the
 * DAO, so callers update the stored rows first and then call notifyDataSetChanged. getView turns
 * each message's timestamp into a relative age built from resource strings. It also marks unread
 * rows and makes web links in the text clickable. hasNewTweets reports whether the last load found
 * any unread message.
 */
package com.evratec.tumeteo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.TiempoEnVivo;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class MenuLateralSecundarioAdapter extends BaseAdapter {
	private List<TiempoEnVivo> mData;
	private Context ctx;
	private Resources res;
	private TuMeteoApp mApp;
	private RuntimeExceptionDao<TiempoEnVivo, Integer> mDao;
	/**
	 * Rebuilt on each load, because loadData only adds to it.
	 */
	private int newTweetsCount;
	
	static class ViewHolder {
		TextView nombre;
		TextView fecha;
		ImageView iv;
		View linea;
	}

	public MenuLateralSecundarioAdapter(Context ctx) {
		super();
		this.ctx = ctx;
		res = ctx.getResources();
		mApp = TuMeteoApp.getInstance();
		mDao = mApp.getDbHelper().getTiempoEnVivoRuntimeDao();
		newTweetsCount = 0;
		loadData();
	}
	
	private void loadData() {
		try {
			// Passing false sorts descending on the stored millisecond timestamp, which puts the
			// newest message first. If the query throws SQLException, mData keeps its previous
			// list.
			mData = mDao.queryBuilder().orderBy("mDateInMillis", false).query();
			for (TiempoEnVivo tv : mData) {
				if(!tv.isRead()) newTweetsCount++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// The count must go back to zero first, or each reload would add the unread messages on
		// top of the old total.
		newTweetsCount = 0;
		loadData();
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TiempoEnVivo data = mData.get(position);

		boolean read = data.isRead();

		// Whole seconds since the message was created. A timestamp in the future gives a negative
		// value and lands in the under-a-minute branch.
		int mSeconds = (int)((System.currentTimeMillis() - data.getmDateInMillis())/1000);

		String mUnidad = "";
		String mCantidad = "";

		if(mSeconds < 60) {
			mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " " + res.getString(R.string.minus_than_a_minute);
		} else {
			// For example, 90 s gives "1" with the singular minute unit.
			if(mSeconds > 60 && mSeconds < 120) {
				mUnidad = res.getString(R.string.minute);
				mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " 1 ";
			} else {
				if(mSeconds < 3600) {
					mUnidad = res.getString(R.string.minutes);
					// Whole minutes, truncated, so 150 s gives 2 and 3599 s gives 59.
					mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " " + mSeconds/60 + " ";
				} else {
					// From 3600 s up to 7199 s the age is 1 hour.
					if(mSeconds < 7200) {
						mUnidad = res.getString(R.string.hora);
						mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " 1 ";
					} else {
						if(mSeconds < 86400) {
							mUnidad = res.getString(R.string.horas);
							// Whole hours, truncated: 7200 s gives 2, 18000 s gives 5.
							mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " " + (mSeconds/3600) + " ";
						} else {
							// Whole days, truncated, so 90000 s gives 1 with the singular unit and
							// 200000 s gives 2 with the plural.
							int dias = mSeconds/86400;
							mUnidad = res.getString(R.string.dia);
							if(dias > 1) mUnidad = res.getString(R.string.dias);
							mCantidad = res.getString(R.string.tiempo_en_vivo_hace) + " " + dias + " ";
						}
					}
				}				
			}
		}

		ViewHolder holder = null;

		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = vi.inflate(R.layout.tiempo_en_vivo_menu_item, null);

			holder = new ViewHolder();
			holder.nombre = (TextView)convertView.findViewById(R.id.text);
			holder.fecha = (TextView)convertView.findViewById(R.id.fecha);
			holder.iv = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.linea = convertView.findViewById(R.id.linea);

			convertView.setTag(holder);			
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The separator line is hidden in both states, and only unread rows show the icon.
		if(read) {
			holder.nombre.setBackgroundResource(R.drawable.tv_background_read);
			holder.linea.setVisibility(View.GONE);
			holder.iv.setVisibility(View.GONE);
		} else {
			holder.nombre.setBackgroundResource(R.drawable.tv_background_no_read);
			holder.linea.setVisibility(View.GONE);
			holder.iv.setVisibility(View.VISIBLE);
		}

		String message = data.getmMessage();
		// Removes the hashtag so it does not appear in the row.
		message = message.replace("#" + Constants.TIEMPO_EN_VIVO_HASHTAG, "");

		holder.fecha.setText(mCantidad+mUnidad);
		// The text is rendered as HTML, bare web URLs are then turned into links, and
		// LinkMovementMethod makes those links respond to taps.
		holder.nombre.setText(Html.fromHtml(message));
		Linkify.addLinks(holder.nombre, Linkify.WEB_URLS);
		holder.nombre.setMovementMethod(LinkMovementMethod.getInstance());

		return convertView;
	}

	public boolean hasNewTweets() {
		return newTweetsCount > 0;
	}
}
