/*
 * Fills each list row with a HotActivities item's title, content and creation time, using rows
 * from hot_activities_listitem. It reuses recycled rows through a holder stored in the row's tag,
 * and uses the item's own id as the row id.
 */
package cn.teltaren.xxt.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.HotActivities;
import cn.ixmera.xxt.fujian.R;

public class HotActivitiesAdapter extends  WrapBaseAdapter<HotActivities> {

	private Context mContext;
	private LayoutInflater inflater;
	public HotActivitiesAdapter(Context context) {
		mContext=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
	
		// Uses the record's id instead of the base class's position, so ids follow the data rather
		// than the list order.
		return getItem(position).getId();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotActivitiesListHolder holder;
		
		// A new row is inflated only when there is no recycled one; the holder caches its child
		// views so later binds skip findViewById.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.hot_activities_listitem, null);
			holder=new HotActivitiesListHolder();
			holder.title=(TextView)convertView.findViewById(R.id.txt_title);
			holder.time=(TextView)convertView.findViewById(R.id.txt_time);
			holder.content=(TextView)convertView.findViewById(R.id.txt_content);
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			 holder = (HotActivitiesListHolder)convertView.getTag();  
		}
		// Every bind overwrites all three texts, because a recycled row still shows the values of
		// its previous item.
		HotActivities hot=getItem(position);
		holder.title.setText(hot.getTitle());
		holder.content.setText(hot.getContent());
		holder.time.setText(hot.getCreateTime());
		return convertView;
	}
	
	static class HotActivitiesListHolder {
		TextView  title;
	    TextView  time;
	    TextView  content;
	    ImageView  icon;
	}


}
