/*
 * A dialog-style screen that collects a star score and a text comment for the video whose id
 * arrives in the "videoId" extra. Submit hands both to updateComment. When the service calls back,
 * the screen shows the message, sets RESULT_OK and finishes, while cancel finishes with no result
 * set.
 */
package cn.teltaren.xxt.app.teachingvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.teachingvideo.QTTeachingVideoService;
import cn.teltaren.xxt.widget.RatingBar;
import cn.ixmera.xxt.fujian.R;

public class EnvaluteDialogActivity extends Activity implements View.OnClickListener {


	private TextView cancleText;
	private TextView submitText;
	private EditText contentText;
	private RatingBar ratingBar;
	private DatabaseProvider mDatabaseProvider;
	private int mVideoId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_envalute_dialog);
		// Falls back to -1 when the extra is absent, and the value is passed on unchanged.
		mVideoId=getIntent().getIntExtra("videoId", -1);
		initView();
	}
	
	private void submitComment() {
		mDatabaseProvider = new DatabaseProvider(this);
		String content = contentText.getText().toString();
		// The score is the custom RatingBar's current progress, read at the moment submit is
		// tapped.
		int score = ratingBar.getCurrentProgress();

		QTTeachingVideoService.updateComment(mDatabaseProvider,mVideoId,score,content,new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String string) {
				// Whatever message the service returns is shown. RESULT_OK is set on every
				// callback, so the caller sees it once the service replies.
				Toast.makeText(EnvaluteDialogActivity.this, string, Toast.LENGTH_SHORT).show();
				EnvaluteDialogActivity.this.setResult(RESULT_OK);
				EnvaluteDialogActivity.this.finish();
			}
		});
		
	}

	private void initView() {
		cancleText = (TextView) findViewById(R.id.cancle);
		submitText = (TextView) findViewById(R.id.submit);
		contentText = (EditText) findViewById(R.id.envalute_content);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		
		cancleText.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//取消
		case R.id.cancle:
			finish();
			break;
		//提交
		case R.id.submit:
			submitComment();
			break;
		}
	}	
	
}
