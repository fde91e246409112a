/*
 * Shows a row of five star images that act as a score from 0 to 5, set from code or by touch.
 * `changState` is the single place where stars are lit: it lights stars 0 to n and records each
 * star's state in `tag`. After a touch, the progress is recounted from `tag`. Star size comes from
 * layout attributes, with dimension resources as the fallback.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixmera.xxt.fujian.R;

public class RatingBar extends LinearLayout{
	
	private static final String TAG="RatingBar";
	private ImageView[] imageViews;
	private int starWidth,starHeight;
	private Resources res;
	
	//选中与未选中的星星图片
	private int[] images={R.drawable.public_evaluted_icon,R.drawable.public_unevaluted_icon};
	
	/**
	 * One flag per star, 1 for lit and 0 for unlit; `calculateProgress` counts the ones.
	 */
	private int[] tag;
	
	//当前进度
	private int currentProgress=5;
	
	private boolean touchEnable=true;
	
	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		res=getResources();
		
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.ratingBar);
		starWidth=(int) typedArray.getDimension(0, res.getDimension(R.dimen.star_width));
		starHeight=(int) typedArray.getDimension(1,res.getDimension(R.dimen.star_height));
		typedArray.recycle();
		
		init(context);
	}
	
	/**
	 * Lights the first `progress` stars; for example 3 lights stars 0 to 2 and 0 lights none. The
	 * stored value is not clamped, so a value outside 0 to 5 is stored as given.
	 */
	public void setCurrentProgress(int progress){
		currentProgress=progress;
		changState(progress-1);
		this.invalidate();
	}
	
	public void setTouchEnable(boolean flag){
		this.touchEnable=flag;
	}
	
	private void init(Context context){
		
		ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(starWidth,starHeight);
		imageViews=new ImageView[5];
		for(int i=0;i<imageViews.length;i++){
			imageViews[i]=new ImageView(context);
			imageViews[i].setLayoutParams(param);
			imageViews[i].setImageResource(images[0]);
			this.addView(imageViews[i]);
		}
		tag=new int[5];
		for(int i=0;i<tag.length;i++){
			tag[i]=1;
		}
		
	}
	public int getCurrentProgress(){
		return currentProgress;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled, so they never reach the parent.
		if(touchEnable){
		float x=event.getX();
		// Finds the star whose left edge is below x and whose next star's left edge is at or above
		// it, then lights up to that star. The last star takes everything to the right of its left
		// edge, and a touch left of the first star changes nothing.
		for(int i=0;i<imageViews.length;i++){
			
			if(i==imageViews.length-1){
				if(x>imageViews[i].getLeft()){
					changState(i);
				}
			}else{
				if(x>imageViews[i].getLeft()&&x<=imageViews[i+1].getLeft()){
					changState(i);
				}
			}
		}
		
		// Recounted from `tag`, not taken from the loop index, so a touch that hits no star keeps
		// the old count.
		currentProgress=calculateProgress();
				
		return true;
		}else{
			return true;
		}
	}
	
	private int calculateProgress(){
		int progress=0;
		for(int i=0;i<tag.length;i++){
			if(tag[i]==1){
				progress++;
			}
		}
		return progress;
	}
	
	private void changState(int n){
		for(int i=0;i<imageViews.length;i++){
			imageViews[i].setImageResource(i<=n?images[0]:images[1]);
			tag[i]=i<=n?1:0;
		}
	}
}
