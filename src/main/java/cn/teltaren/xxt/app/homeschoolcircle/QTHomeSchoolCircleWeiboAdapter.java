/*
 * Binds a list of WeiboItem posts to feed rows, each showing the sender avatar, name, time,
 * formatted content, praise and comment counts, and zero, one or several thumbnails. getView
 * reuses rows through the HomeSchoolCircleWeiboViewHolder tag and rebinds every click listener to
 * the post at that position. Row and comment clicks start other screens through the context, which
 * must be a QTHomeSchoolCircleActivity. Praise clicks call the service and raise the count locally
 * on success. Posts with several images get a fresh PicGridAdapter that loads their thumbnails
 * into a grid.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ImageItem;
import cn.teltaren.xxt.db.bean.WeiboItem;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.service.homeschoolcircle.QTHomeschoolcircleService;
import cn.teltaren.xxt.utils.FastJsonUtil;
import cn.teltaren.xxt.utils.ImageUtility;
import cn.teltaren.xxt.utils.PattenUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.QTGrid;
import cn.ixmera.xxt.fujian.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class QTHomeSchoolCircleWeiboAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Context mContext;
	private List<WeiboItem> mWeiboList;
	public int listSize=16;
	/**
	 * These avatar options cache images in memory and on disc, use the default photo for empty,
	 * failed or pending loads, and round corners by the bitmap_rounded_size_normal dimension.
	 */
	private DisplayImageOptions options;
	public QTHomeSchoolCircleWeiboAdapter(Context context) {
		mContext = context;
		mWeiboList = new ArrayList<WeiboItem>();
		
		//加载图片
		options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.jxq_default_photo)
				.showImageOnFail(R.drawable.jxq_default_photo)
				.showStubImage(R.drawable.jxq_default_photo)
				.displayer( // 设置成圆角图片
						new RoundedBitmapDisplayer(context.getResources()
								.getDimensionPixelSize(
										R.dimen.bitmap_rounded_size_normal)))
				.build();
	}
	
	public List<WeiboItem> getmWeiboList() {
		return mWeiboList;
	}

	/**
	 * This replaces the list the adapter reads directly; the list view shows the new contents only
	 * after notifyDataSetChanged.
	 */
	public void setmWeiboList(List<WeiboItem> mWeiboList) {
		this.mWeiboList = mWeiboList;
	}

	public int getCount() {
		return mWeiboList.size();
	}

	public Object getItem(int position) {
		return mWeiboList.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when posts are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// wItem is final so the listeners below capture this position's post; they are set on
		// every call because a recycled row still holds listeners for the post it showed before.
		final WeiboItem wItem = mWeiboList.get(position);
		HomeSchoolCircleWeiboViewHolder holder;
		if (convertView == null) {
			holder = new HomeSchoolCircleWeiboViewHolder();
			// Inflating with a null parent ignores the list's layout params; storing the holder as
			// the tag spares repeated findViewById calls when the row is reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qt_home_school_weibo_item, null);
			holder.weiboItemArea = (LinearLayout)convertView.findViewById(R.id.home_school_weibo_item);
			holder.userName = (TextView)convertView.findViewById(R.id.home_school_weibo_user_name);
			holder.weiboTimeStamp = (TextView)convertView.findViewById(R.id.home_school_weibo_time);
			holder.weiboContentText = (TextView)convertView.findViewById(R.id.home_school_weibo_content);
			holder.userHeadicon = (ImageView)convertView.findViewById(R.id.home_school_user_logo);
			holder.weiboPicView = (ImageView)convertView.findViewById(R.id.home_school_weibo_pic);
			holder.weiboPicGridView=(QTGrid)convertView.findViewById(R.id.home_school_weibo_pic_girdview);
			holder.giveGoodArea = (LinearLayout)convertView.findViewById(R.id.home_school_weibo_givegood_area);
			holder.giveGoodBtn = (TextView)convertView.findViewById(R.id.home_school_weibo_givegood_textview);
			holder.commentArea = (LinearLayout)convertView.findViewById(R.id.home_school_weibo_comment_area);
			holder.commentBtn = (TextView)convertView.findViewById(R.id.home_school_weibo_comment_textview);
			
			convertView.setTag(holder);
		}else{
			holder = (HomeSchoolCircleWeiboViewHolder) convertView.getTag();
		}
		
		holder.weiboItemArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// The whole post travels to the detail screen as a JSON string under weibo_item.
				// The cast below requires mContext to be QTHomeSchoolCircleActivity, and results
				// come back there with request code 1.
				intent.putExtra("weibo_item", FastJsonUtil.toJSONString(wItem));
				intent.setClass(mContext, QTWeiboDetailActivity.class);
				((QTHomeSchoolCircleActivity)mContext).startActivityForResult(intent, 1);
			}
		});
		
		//设置监听点击事件
		holder.weiboPicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// A null or empty images list makes get(0) throw, so the catch shows the
					// no-original toast instead.
					String url = wItem.getImages().get(0).getOriginal();
					ImageUtility.showPicByUrl(mContext,url);
				}catch(Exception e){
					UIUtil.showToast(mContext, "暂无原图");
				}
				
			}
		});  

		//设置监听点击事件
		holder.weiboPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position,
					long id) {  
				try{
					// The grid position indexes wItem's images in the same order PicGridAdapter
					// shows them, so cell 2 opens the original of image 2.
					String url = wItem.getImages().get(position).getOriginal();
					ImageUtility.showPicByUrl(mContext,url);
				}catch(Exception e){
					UIUtil.showToast(mContext, "暂无原图");
				}
			}
		});  
		
		
		holder.giveGoodArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseProvider dp = new DatabaseProvider(mContext);
				// The id is narrowed to int for the service call, and the praise count is read at
				// click time so the success path stores one more, e.g. 5 becomes 6.
				int weiboId =(int) wItem.getWeiboId();
				final int goodNum = wItem.getPraise();
				
				QTHomeschoolcircleService.HomeSchoolWeiboGood(dp, weiboId, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
					@Override
					public void onResult(String result) {
						Gson gson = new Gson();
						BaseResponse resp = null;
						try{
							// Malformed JSON ends with an unknown-error toast; a null result
							// string makes Gson return null, which falls into the network check
							// below.
							resp = gson.fromJson(result, BaseResponse.class);
						}catch(JsonSyntaxException e){
							e.printStackTrace();
							UIUtil.showToast(mContext, "未知错误...");
							return;
						}
						// A missing reply or resultState means the request failed, and a state
						// other than 1 means the praise was refused; only state 1 updates the
						// count and redraws the list.
						if(null == resp || null == resp.getResultState()){
							UIUtil.showToast(mContext, "网络不够给力哦亲！");
						}else if(resp.getResultState() != 1){
							UIUtil.showToast(mContext,"点赞不成功！");	
						}else{
							wItem.setPraise(goodNum +1 );
							notifyDataSetChanged();
						}
						
					}
				});
			}
		});
		
		
		holder.commentArea.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The comment screen receives the post id as a string under weiboId, which
				// QTMessageComment reads back in onCreate; results also return with request code
				// 1.
				String weiboId = String.valueOf(wItem.getWeiboId());
				Bundle mBundle = new Bundle();
				Intent intent = new Intent();
				mBundle.putString("weiboId", weiboId);
				//将Bundle对象assign给Intent
				intent.putExtras(mBundle);
				intent.setClass(mContext, QTMessageComment.class);
				((QTHomeSchoolCircleActivity)mContext).startActivityForResult(intent, 1);
			}
		});
		
		
		// 设置用户图像
		ImageLoader.getInstance().displayImage(wItem.getThumbAvatar(), holder.userHeadicon, options);
		// 发送人名称变量
		holder.userName.setText(wItem.getSenderName());
		// 发送时间
		holder.weiboTimeStamp.setText(wItem.getDataTime());
		// Null or empty content clears the text explicitly, so a recycled row does not keep the
		// previous post's text.
		if (!TextUtils.isEmpty(wItem.getContent())){
			// 发送内容
			holder.weiboContentText.setText(PattenUtil.htmlFormat(wItem.getContent(),mContext));
		}else{
			holder.weiboContentText.setText("");
		}
		//点赞数/ 留言数量
		holder.giveGoodBtn.setText(String.valueOf(wItem.getPraise()));
		holder.commentBtn.setText(String.valueOf(wItem.getCommentNum()));
		
		//设置图片
		if(wItem.getImages() == null){
			holder.weiboPicView.setVisibility(View.GONE);
			holder.weiboPicGridView.setVisibility(View.GONE);
		}else if(wItem.getImages().size() == 1){
			holder.weiboPicGridView.setVisibility(View.GONE); //网络图片
			holder.weiboPicView.setVisibility(View.VISIBLE);  
			// Clearing the bitmap first keeps a recycled row from showing the previous post's
			// picture while the thumbnail loads.
			holder.weiboPicView.setImageBitmap(null);
			//延迟加载图片
			ImageLoader.getInstance().displayImage(wItem.getImages().get(0).getThumb(), holder.weiboPicView, ImageUtility.getDisplayImageOptions());
		}else{
			// A new grid adapter is built on every bind, wrapping this post's own images list.
			PicGridAdapter gridAdapter = new PicGridAdapter(wItem.getImages());
			holder.weiboPicGridView.setVisibility(View.VISIBLE);
			holder.weiboPicView.setVisibility(View.GONE);
			holder.weiboPicGridView.setAdapter(gridAdapter);
		}
		return convertView;
	}

	/**
	 * 
	 * 描述：加载图片.
	 * @param v
	 */
	private void aSyncLoadImgae(ImageView v,String imageUrl){
		AsyncImageLoader.loadImage(imageUrl,v);
	}
	
	static class HomeSchoolCircleWeiboViewHolder {
		public int pos;
		public LinearLayout weiboItemArea;
		public TextView userName;
		public TextView weiboTimeStamp;
		public TextView weiboContentTag;
		public TextView weiboContentText;
		public ImageView weiboPicView;
		public QTGrid weiboPicGridView;
		public ImageView userHeadicon;
		public LinearLayout giveGoodArea;
		public TextView giveGoodBtn;
		public LinearLayout commentArea;
		public TextView commentBtn;
	}
	
	
	/**
	 * This adapter feeds one post's image list to the grid, one cell per ImageItem, showing its
	 * thumbnail with ImageUtility's display options.
	 */
	private class PicGridAdapter extends BaseAdapter{
		private List<ImageItem> mDataList;

		public PicGridAdapter(List<ImageItem> dataList) {
			super();
			this.mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every cell reports id 0; the row adapter's grid click uses the position argument,
			// not this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv ;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.qt_home_school_circle_gridview_item, null);
				iv = (ImageView) convertView.findViewById(R.id.qt_home_school_grid_image_item);
				// The cell's ImageView is stored as the tag, so reused cells skip the lookup.
				convertView.setTag(iv);
			}else{
				iv = (ImageView) convertView.getTag();
			}
			
			// 设置缩略图
			ImageLoader.getInstance().displayImage(
					mDataList.get(position).getThumb(),
					iv,
					ImageUtility.getDisplayImageOptions());
			return convertView;
		}
		
	}
	
}
