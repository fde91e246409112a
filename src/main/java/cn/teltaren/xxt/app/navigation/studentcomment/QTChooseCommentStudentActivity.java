/*
 * Lets a teacher pick one of their classes, tick students in it and pass the picks on to
 * QTSubmitCommentActivity. onCreate runs initView before loadDate, because the load callbacks
 * write into the classlist, RangeText, ALL and adapter objects that initView creates. The
 * class-list callback selects the first class and calls loadStuCommentStuList, which rebuilds
 * stuCommentStuList as the virtual ALL entry at index 0 followed by that class's students. The
 * grid adapter reads that same list; tapping an avatar flips an entry's selected value between 0
 * and 1 and keeps ALL in step. Submit forwards only the ticked real students, together with
 * classId and ALL's flag.
 */
package cn.teltaren.xxt.app.navigation.studentcomment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.StuCommentStuListItem;
import cn.teltaren.xxt.net.AsyncImageLoader;
import cn.teltaren.xxt.net.service.comon.QTBaseService;
import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生点评选择学生界面
 */
public class QTChooseCommentStudentActivity extends Activity implements View.OnClickListener {
	/**
	 * 点击班级按钮后是否存在班级
	 * TRUE 已经发生了错误（空班级）
	 * FALSE 没有发生错误
	 */
	private static boolean ERROR_CODE_CLASS_LIST_IS_NULL = false;
	/**
	 * 错误提示
	 * ERROR_CODE_CLASS_LIST_IS_NULL == true 时会提示这个
	 */
	private static String ERROR_TEXT_CLASS_LIST_IS_NULL = "您未有所带班级或科目...";
	/**
	 * Shown by checkClassBox when no class has arrived yet and the empty-list flag is not set.
	 */
	private static String MESSAGE_CLASS_LIST_IS_LOADING = "班级列表获取中...";
	/**
	 * 提示选择班级
	 */
	private static String MESSAGE_PLEASE_SELECT_CLASS = "请选择班级";


	
	private Button stu_comments_btn_cancel;
	private Button stu_comments_btn_submit;
	private TextView stu_comments_total;
	private GridView stu_comments_grid_view;
	private LinearLayout stu_comments_range_btn;
	
	private DisplayImageOptions mHeadOptions;

	/**
	 * Reads stuCommentStuList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private StuCommentsDianpingAdapter mStuCommentsDianpingAdapter;

	private ImageView stu_comments_btn_back;

	/**
	 * Shows MESSAGE_PLEASE_SELECT_CLASS until a class is chosen, then that class's name.
	 */
	private TextView RangeText;

	/**
	 * Index in classlist of the class named in RangeText; it is reset to 0 on load and set to the
	 * dialog choice.
	 */
	private int checkIndex;

	//所有学生列表
	private List<StuCommentStuListItem> stuCommentStuList;
	//虚拟的全班同学按钮
	private StuCommentStuListItem ALL;

	//所有班级列表
	private List<ClassItem> classlist;
	//选中的班级ID
	private Integer classId;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化布局
		setContentView(R.layout.qt_choose_comment_student);
		//初始化图片加载
		AsyncImageLoader.initImageLoader(this);
		//初始化视图
		initView();
		//加载数据
		loadDate();
		//图片加载
        mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.bitmap_rounded_size_normal))).build();
	}

	
	/**
	 * 加载数据
	 */
	public void loadDate() {
		//加载班级列表
		loadClassList();
	}
	
	
	/**
	 * 加载班级列表
	 */
	public void loadClassList() {
		// A new provider is built for each request and handed to the service together with the
		// callback.
		DatabaseProvider dp = new DatabaseProvider(this);
		QTBaseService.getTeacherClassList(dp, new QTBaseService.ReturnClassListCallback() {

            @Override
            public void onResult(int flag, List<ClassItem> list) {
				//如果本地班级列表不为空
				if (list != null && list.size() > 0) {
					//更新数据
					classlist.clear();
					// The list is cleared before the copy, so a repeated load replaces the earlier
					// classes instead of appending to them.
					classlist.addAll(list);
					ERROR_CODE_CLASS_LIST_IS_NULL = false;
				} else {
					// This flag is static and follows the list that arrived last. While it is set,
					// checkClassBox shows ERROR_TEXT_CLASS_LIST_IS_NULL instead of opening the class picker.
					ERROR_CODE_CLASS_LIST_IS_NULL = true;
				}

				//更新数据源后，如果数据源长度大于0
				if (classlist.size() > 0) {
					//默认选择第一项，并加载班级列表
					ClassItem m = classlist.get(0);
					// When the new result is empty, classlist keeps its earlier contents, so this
					// block reloads the first of those earlier classes.
					classId = m.getClassId();
					checkIndex = 0;
					RangeText.setText(m.getClassName());

					//加载这个班级的全部信息
					loadStuCommentStuList(classId);
				}
			}
        });
	}

	/**
	 * 加载班级内学生信息
	 * @param classId 学生所在班级
	 */
	public void loadStuCommentStuList(Integer classId) {
		DatabaseProvider dp = new DatabaseProvider(this);
		// The callback rebuilds the grid's list for the given classId.
		QTStudentcommentService.getStuCommentsStuList(dp, classId, new QTStudentcommentService.ReturnStuCommentStuListCallback() {
            @Override
            public void onResult(List<StuCommentStuListItem> list) {
				//本班级全部学生列表
            	//默认不选中全班
            	ALL.setSelected(0);
				// Rebuilding drops every tick made in the previous class, and putting ALL first
				// keeps adapter position 0 meaning the whole class.
				stuCommentStuList.clear();
				stuCommentStuList.add(ALL);
				stuCommentStuList.addAll(list);
				//通知更新GridView数据
				mStuCommentsDianpingAdapter.notifyDataSetChanged();
			}
        });

	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		// The total starts at 0 and is rewritten only from getPersonCount.
		stu_comments_total = (TextView) findViewById(R.id.stu_comments_total);
		stu_comments_total.setText(renderTotal(0));

		//全部列表
        ALL = new StuCommentStuListItem();
		// ALL is a placeholder entry; its studentId of -1 is what getPersonCount and submit test
		// to leave it out, and getView gives it the stu_comments_all drawable.
		ALL.setName("全班同学");
        ALL.setPic("");
		ALL.setSelected(0);
        ALL.setStudentId(-1L);
		
		stu_comments_btn_back = (ImageView) findViewById(R.id.stu_comments_btn_back);
		stu_comments_btn_back.setOnClickListener(this);
		
		stu_comments_btn_cancel = (Button) findViewById(R.id.stu_comments_btn_cancel);
		stu_comments_btn_cancel.setOnClickListener(this);
		
		stu_comments_btn_submit = (Button) findViewById(R.id.stu_comments_btn_submit);
		stu_comments_btn_submit.setOnClickListener(this);
		
		stu_comments_range_btn = (LinearLayout) findViewById(R.id.stu_comments_range_btn);
		stu_comments_range_btn.setOnClickListener(this);
		
		RangeText = (TextView) findViewById(R.id.stu_comments_range_text);
		//设置提示选择班级
		RangeText.setText(MESSAGE_PLEASE_SELECT_CLASS);

        checkIndex = 0;

        // classId stays 0 until the first class arrives or one is picked.
        classId = 0;
        classlist = new ArrayList<ClassItem>();
        stuCommentStuList = new ArrayList<StuCommentStuListItem>();
		
		stu_comments_grid_view = (GridView) findViewById(R.id.stu_comments_grid_view);
		mStuCommentsDianpingAdapter = new StuCommentsDianpingAdapter();
		stu_comments_grid_view.setAdapter(mStuCommentsDianpingAdapter);
	}
	
	/**
	 * 渲染合计人员
	 * @param total 合计人员
	 * @return
	 */
	public Spanned renderTotal(int total) {
		// The count is placed inside a coloured font tag; for total 3 this renders 合计3人 with the 3
		// in #4f4f4f.
		return Html.fromHtml("合计<font color='#4f4f4f'>"+total+"</font>人");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stu_comments_btn_back:
			this.finish();
			break;
		case R.id.stu_comments_range_btn:
			checkClassBox();
			break;
		case R.id.stu_comments_btn_cancel:
			cleanCheckbox();
			break;
		case R.id.stu_comments_btn_submit:
			submitStuComments();
			break;
		default:
			break;
		}
	}


	/**
	 * submit 学生点评
	 */
	private void submitStuComments() {
		// Because getPersonCount ignores ALL, a ticked ALL over a class with no students still
		// counts as 0 and only shows the toast.
		if (getPersonCount() == 0) {
            Toast.makeText(QTChooseCommentStudentActivity.this, "请选择要点评的学生",Toast.LENGTH_LONG).show();
		} else {
			// The filter matches getPersonCount, so the list sent has exactly as many entries as
			// the count shown.
			ArrayList<StuCommentStuListItem> _params =  new ArrayList<StuCommentStuListItem>();
			for(StuCommentStuListItem item : stuCommentStuList) {
				if (item.getSelected() == 1 && item.getStudentId() != -1) {
					_params.add(item);
				}
			}
			Intent intent = new Intent();
			intent.setClass(QTChooseCommentStudentActivity.this, QTSubmitCommentActivity.class);
			// putParcelableArrayListExtra requires StuCommentStuListItem to implement Parcelable.
			intent.putParcelableArrayListExtra("PARAMS_SELECTED", _params);
			//以下是扩展的参数，用于补充基本信息（点评的时候用得上）
			// 班级ID
			intent.putExtra("PARAMS_CLASSID", classId);
			// 是否全班
			intent.putExtra("PARAMS_FLAG", ALL.getSelected());
			// The chooser is not finished here, so going back returns to it with the same ticks.
			startActivity(intent);
		}
	}

	/**
	 * 清除选中的GridView项目
	 */
	private void cleanCheckbox() {
		//循环列表
		for(StuCommentStuListItem item : stuCommentStuList) {
			//设置选中为0
			item.setSelected(0);
		}
		//通知更新视图
		mStuCommentsDianpingAdapter.notifyDataSetChanged();
		// After every entry is cleared the count recomputes to 0.
		stu_comments_total.setText(renderTotal(getPersonCount()));
	}

	/**
	 * 选择班级
	 */
	private void checkClassBox() {
		// The flag is static, so its value is shared across instances and comes from the most
		// recent class-list result.
		if (ERROR_CODE_CLASS_LIST_IS_NULL) {
			//弹出空提示
			Toast.makeText(QTChooseCommentStudentActivity.this, ERROR_TEXT_CLASS_LIST_IS_NULL, Toast.LENGTH_LONG).show();
		} else {
			if (classlist == null || classlist.size() == 0) {
				Toast.makeText(QTChooseCommentStudentActivity.this, MESSAGE_CLASS_LIST_IS_LOADING, Toast.LENGTH_LONG).show();
			} else {
				//初始化选项数组
				int i = 0;
				// The names are filled in classlist order, so the dialog's which argument indexes
				// classlist directly.
				String[] items = new String[classlist.size()];
				for (ClassItem item : classlist) {
					items[i++] = item.getClassName();
				}
				
				//初始化Dialog构建器
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				//设置ICON
				builder.setIcon(R.drawable.ic_launcher);
				//设置标题
				builder.setTitle(MESSAGE_PLEASE_SELECT_CLASS);
				//在列表中显示按钮
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					/*
					 * 选择完成后执行
					 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a class sets the index, label and id, then reloads the grid for
						// that class.
						checkIndex = which;
						RangeText.setText(classlist.get(which).getClassName());
						classId = classlist.get(which).getClassId();
                        loadStuCommentStuList(classId);
					}
				});
				
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * 获取选中人数
	 * @return
	 */
	public int getPersonCount() {
		// Counts only entries that are ticked and are real students; with ALL plus three students,
		// ALL and two students ticked, the result is 2.
		int i = 0;
		for(StuCommentStuListItem item : stuCommentStuList) {
			if (item.getSelected() == 1 && item.getStudentId() != -1) {
				i++;
			}
		}
		return i;
	}
	/**
	 * Adapter
	 */
	public class StuCommentsDianpingAdapter extends BaseAdapter {
        /**
         * Position keys mapped to check-box image views.
         */
        public Map<Integer, ImageView> _checkbox = new HashMap<Integer, ImageView>();

        //GridView头像组件点击
        private View.OnClickListener mHeadImgOnClick = new View.OnClickListener() {

            // One listener is shared by every avatar; it reads the row from the content
            // description set in getView.
            @Override
            public void onClick(View v) {
                //关闭键盘
                KeyboardUtility.closeKeyboard(QTChooseCommentStudentActivity.this);
                if (v.getContentDescription() != null) {
                    //位置
                    int position = Integer.parseInt(v.getContentDescription().toString());
                    // The position is checked against the current list, because the list may have
                    // been rebuilt after the view was bound.
                    if (position >= 0 && position < getCount()) {
                        //对象
                        StuCommentStuListItem item = QTChooseCommentStudentActivity.this.stuCommentStuList.get(position);
                        //操作选中
                        item.setSelected(item.getSelected() == 1 ? 0 : 1);
                        //如果点中的是全选
                        if (position == 0) {
                            //循环列表，所有的头像都应该变成选中或者非选中
                            for (StuCommentStuListItem _item : QTChooseCommentStudentActivity.this.stuCommentStuList) {
                                //如果已经选中了，则取消，如果没选中，则选中
                                _item.setSelected(item.getSelected());
                            }
                        } else {
                            //如果点中后的选中状态为0，则取消全班选中
                            if (item.getSelected() == 0) {
                            	// Unticking any single student clears ALL, even when it was set.
                            	QTChooseCommentStudentActivity.this.ALL.setSelected(0);
                            }
                            //如果点击后的选中状态为1，则检查全部学生是否都已经点中
                            else if (item.getSelected() == 1 && getPersonCount() == QTChooseCommentStudentActivity.this.stuCommentStuList.size() - 1) {
                            	// ALL becomes ticked once every real student is; with three
                            	// students and two ticked, ticking the third gives 3 == 4 - 1.
                            	QTChooseCommentStudentActivity.this.ALL.setSelected(1);
                            }
                        }
                        //通知GridView数据更改
                        mStuCommentsDianpingAdapter.notifyDataSetChanged();
                        // The total is recomputed after each toggle instead of being adjusted by
                        // one, so toggling ALL updates it correctly.
                        stu_comments_total.setText(renderTotal(getPersonCount()));
                    }
                }
            }
        };



		@Override
		public int getCount() {
			// The count includes ALL, so it is one more than the number of students.
			return stuCommentStuList.size();
		}

		@Override
		public Object getItem(int position) {
			return stuCommentStuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void init() {
			
		}

        /**
         * A value of 1 shows the pressed image and 0 shows the normal one; any other value leaves
         * both visibilities unchanged.
         */
        public void onEventChangeCheckbox(ImageView press, ImageView normal,int selected) {
            switch (selected) {
                case 0:
                    press.setVisibility(View.GONE);
                    normal.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    press.setVisibility(View.VISIBLE);
                    normal.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated with their child views cached in a Holder tag; recycled rows
			// reuse that Holder.
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(QTChooseCommentStudentActivity.this).inflate(R.layout.qt_item_stu_comments_dianping_gridview, null);
				holder = new Holder();
				holder.item_stu_comments_dianping_gridview_name = (TextView) convertView.findViewById(R.id.item_stu_comments_dianping_gridview_name);
				holder.item_stu_comments_dianping_gridview_pic = (ImageView) convertView.findViewById(R.id.item_stu_comments_dianping_gridview_pic);

				holder.item_stu_comments_dianping_gridview_check_box_press = (ImageView) convertView.findViewById(R.id.item_stu_comments_dianping_gridview_check_box_press);
				holder.item_stu_comments_dianping_gridview_check_box_normal = (ImageView) convertView.findViewById(R.id.item_stu_comments_dianping_gridview_check_box_normal);

				convertView.setTag(holder);
				
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			

			StuCommentStuListItem item= null;
			// On an out-of-range position the row is returned as it was, without rebinding.
			try {
                item = stuCommentStuList.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return convertView;
            }

			holder.item_stu_comments_dianping_gridview_name.setText(item.getName());
			// ALL, found either at position 0 or by studentId -1, gets the local drawable; other
			// rows load their picture asynchronously.
			if (position != 0 && item.getStudentId() != -1) {
                AsyncImageLoader.loadImage(item.getPic(), holder.item_stu_comments_dianping_gridview_pic);
            } else {
                Drawable d = getResources().getDrawable(R.drawable.stu_comments_all);
                holder.item_stu_comments_dianping_gridview_pic.setImageDrawable(d);
            }

            // The position string is what mHeadImgOnClick parses back to find the entry.
            holder.item_stu_comments_dianping_gridview_pic.setContentDescription(String.valueOf(position));
            holder.item_stu_comments_dianping_gridview_pic.setOnClickListener(mHeadImgOnClick);

            onEventChangeCheckbox(
                    holder.item_stu_comments_dianping_gridview_check_box_press,
                    holder.item_stu_comments_dianping_gridview_check_box_normal,
                    item.getSelected()
            );
			
			
			
			return convertView;
		}
		
	}
	
	/**
	 * GridView Item控件
	 *
	 */
	public final class Holder{
		/**
		 * 头像
		 */
		public ImageView item_stu_comments_dianping_gridview_pic;
		/**
		 * 姓名
		 */
		public TextView item_stu_comments_dianping_gridview_name;

        /**
         * Press and normal images form a pair; onEventChangeCheckbox shows one of them and hides
         * the other.
         */
        public ImageView item_stu_comments_dianping_gridview_check_box_press;
        public ImageView item_stu_comments_dianping_gridview_check_box_normal;

	}
	
}
