/*
 * Builds a dial pad: a text box on top, a three-column grid of key labels from a string array
 * resource, and an inflated control bar with fold, dial and delete buttons. Grid taps and the
 * delete button change `phoneNumber`, and each change is written back into the text box with the
 * cursor moved to `cursorIndex`. The dial button hands the current number to a listener set
 * through `setOnDailClickListener`, and the fold button shows or hides the grid and text box
 * together.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

public class Keyboard extends LinearLayout implements android.view.View.OnClickListener ,android.widget.AdapterView.OnItemClickListener{

	private ImageView foldView;
	private ImageView dailView;
	private ImageView deleteView;
	private EditText showText;
	private GridView gridView;
	private NumberTextAdapter adapter;
	/**
	 * Key labels, loaded once in `init`; a grid position is used directly as an index into this
	 * array.
	 */
	private String[] numberTxts;
	
	/**
	 * The number typed so far; the text box is only ever set from this string, never read back.
	 */
	private String phoneNumber="";
	/**
	 * Cursor position kept in step with the text box; each key adds one and each delete removes
	 * one, so with single-character labels it equals the length of `phoneNumber`.
	 */
	private int cursorIndex=0;
	
	/**
	 * Stays null until a listener is set; dial taps are then ignored.
	 */
	private OnDailClickListenerInterface onDailClickListener=null;
	
	
	public Keyboard(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	public Keyboard(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Loaded before the adapter is created because the adapter's count and labels read this
		// array.
		numberTxts=context.getResources().getStringArray(R.array.phone_number);
		
		//设置键盘的横竖方向
		this.setOrientation(LinearLayout.VERTICAL);
		
		//显示文本区
		showText=new EditText(context);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		showText.setLayoutParams(params);
		showText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.phone_number_txt_size));
		showText.setPadding(10, 5, 10, 5);
		showText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qt_public_edit_bg));
		showText.setVisibility(View.VISIBLE);
		
		//禁止弹出系统软键盘
		showText.setInputType(InputType.TYPE_NULL);
		//设置光标可见
		showText.setCursorVisible(true);
		showText.setHint("请输入号码");
		showText.setHintTextColor(getResources().getColor(R.color.gray_light));
		
		this.addView(showText);
		
		//按键区
		gridView=new GridView(context);
		gridView.setNumColumns(3);
		LayoutParams params2=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params2);
		// A colour value of zero is fully transparent, so grid cells show no pressed highlight.
		gridView.setSelector(new ColorDrawable(0x000));
		adapter=new NumberTextAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setVisibility(View.VISIBLE);
		this.addView(gridView);
		
		//控制区
		View controlView=LayoutInflater.from(context).inflate(R.layout.item_control_bar, null);
		foldView=(ImageView) controlView.findViewById(R.id.fold);
		dailView=(ImageView) controlView.findViewById(R.id.dail);
		deleteView=(ImageView) controlView.findViewById(R.id.delete);
		
		//添加控制区点击监听事件处理
		foldView.setOnClickListener(this);
		dailView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		
		this.addView(controlView);
		
	}
	
	/**
	 * Feeds `numberTxts` to the grid, one cell per label, reusing recycled cells through the
	 * `TextView` stored in the view tag.
	 */
	private final class NumberTextAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Context context;
		
		public NumberTextAdapter(Context context){
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return numberTxts!=null?numberTxts.length:0;
		}

		@Override
		public Object getItem(int position) {
			return  numberTxts!=null? numberTxts[position]:null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView numberText=null;
			View view=convertView;
			if(view==null){
				view=inflater.inflate(R.layout.item_number_text, null);
				numberText=(TextView) view.findViewById(R.id.num);
				view.setTag(numberText);
			}else{
				numberText=(TextView) view.getTag();
			}
			numberText.setText(numberTxts[position]);
			return view;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Matches the ids of the three control-bar images, the only views this listener is
		// attached to.
		switch (v.getId()) {
		//点击 折叠按钮
		case R.id.fold:
			//切换按键区和输入框的可见性
			if(gridView.getVisibility()==View.VISIBLE){
				gridView.setVisibility(View.GONE);
				showText.setVisibility(View.GONE);
				foldView.setImageResource(R.drawable.public_fold_up_icon);
			}else{
				gridView.setVisibility(View.VISIBLE);
				showText.setVisibility(View.VISIBLE);
				foldView.setImageResource(R.drawable.public_fold_down_icon);
			}
			break;
        //点击拨号按钮
		case R.id.dail:
			if(onDailClickListener!=null){
				onDailClickListener.onDail(phoneNumber);
			}
			break;
		//点击退格按钮	
		case R.id.delete:
			// An empty number makes backspace a no-op, so `substring` never gets a negative end
			// and the cursor never goes below zero.
			if(!"".equals(phoneNumber)){
				// Removes the last character; for example "135" becomes "13" and the cursor moves
				// from 3 to 2.
				cursorIndex=cursorIndex-1;
				phoneNumber = phoneNumber.substring(0,phoneNumber.length()-1);
				showText.setText(phoneNumber);
				showText.setSelection(cursorIndex);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Appends the tapped label and moves the cursor to the end; for example "13" plus key "5"
		// becomes "135" with the cursor at 3.
		cursorIndex++;
		phoneNumber+=numberTxts[position];
		showText.setText(phoneNumber);
		showText.setSelection(cursorIndex);
	}

	//监听打电话按钮
	public interface OnDailClickListenerInterface{
		void onDail(String phoneNumber);
	}
	/**
	 * Replaces any earlier listener; passing null turns off dial callbacks.
	 */
	public void setOnDailClickListener(OnDailClickListenerInterface l){
			onDailClickListener=l;
	}
}
