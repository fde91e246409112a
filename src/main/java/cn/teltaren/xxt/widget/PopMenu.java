/*
 * Shows a list of grade names in a drop-down `PopupWindow` anchored under a given view. The
 * window, list and adapter are built once in the constructor; `setItemList` swaps in new data and
 * refreshes the adapter, and the item-click listener is passed straight to the list. Click
 * positions are indexes into the list returned by `getItemList`.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.GradeItem;
import cn.ixmera.xxt.fujian.R;

import java.util.List;

public class PopMenu {

	private Context context;
	/**
	 * Held by reference, not copied; null means an empty menu.
	 */
	private List<GradeItem> itemList;
	private PopAdapter popAdapter;
	private LayoutInflater inflater;
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * Kept only as a record; clicks reach the listener through the list view.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	
	public PopMenu(Context context){
		this.context=context;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View parentView=inflater.inflate(R.layout.qt_grade_popmenu, null);
		popAdapter=new PopAdapter();
		listView=(ListView) parentView.findViewById(R.id.listView);
		listView.setAdapter(popAdapter);
		
		popupWindow=new PopupWindow(parentView,context.getResources().getDimensionPixelSize(R.dimen.popMenu_width)
				,context.getResources().getDimensionPixelSize(R.dimen.popMenu_height));
		// A background drawable is set so the window can be dismissed by touching outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void showAsDropDown(View anchor){
		popupWindow.showAsDropDown(anchor);
		// Focus and outside-touch are changed after the window is shown, so `update()` is called
		// to apply them to the open window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		this.itemClickListener=listener;
		this.listView.setOnItemClickListener(listener);
	}
	
	/**
	 * Reads the outer `itemList` on every call, so replacing the list and calling
	 * `notifyDataSetChanged` is enough to refresh the menu.
	 */
	private final class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList!=null?itemList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return itemList!=null?itemList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewHolder holder=null;
			if(view==null){
				view=inflater.inflate(R.layout.qt_item_popmenu, null);
				holder=new ViewHolder();
				holder.gradeTextView=(TextView) view.findViewById(R.id.grade_text);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			
			// Only called for positions below `getCount`, which is zero when the list is null, so
			// this access needs a non-null list.
			holder.gradeTextView.setText(itemList.get(position).getGradeName());
			return view;
		}
		
	}
	
	private final class ViewHolder{
		private TextView gradeTextView;
	}

	public List<GradeItem> getItemList() {
		return itemList;
	}

	/**
	 * Must be called on the UI thread, because it notifies the adapter straight away.
	 */
	public void setItemList(List<GradeItem> itemList) {
		this.itemList = itemList;
		popAdapter.notifyDataSetChanged();
	}
}
