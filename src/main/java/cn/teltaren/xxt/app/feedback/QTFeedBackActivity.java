/*
 * Collects free-text feedback and sends it through QTFeedBackService. onCreate inflates the
 * layout, wires the back and submit buttons to onClick, and creates the DatabaseProvider that each
 * submission passes to the service. The service reports back through FeedBackCallBack, which shows
 * its message and closes the screen.
 */
package cn.teltaren.xxt.app.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.teltaren.xxt.db.DatabaseProvider;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.service.feedback.QTFeedBackService;
import cn.ixmera.xxt.fujian.R;

public class QTFeedBackActivity extends Activity implements View.OnClickListener{


	private EditText contentText;
	private View backView;
	private DatabaseProvider dp;
	private Button submitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qt_feedback);
		initView();
		initValue();
	}

	private void initValue() {
		
		dp = new DatabaseProvider(this);
	}

	private void initView() {

		contentText = (EditText)findViewById(R.id.feedback_content);
		backView = findViewById(R.id.feedback_btn_back);
		backView.setOnClickListener(this);
		submitButton = (Button)findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Leaves without submitting, so any typed text is discarded.
		case R.id.feedback_btn_back:
			this.finish();
			break;
		case R.id.submit_btn:
			// Only a completely empty string is rejected here; text made only of spaces is still
			// submitted.
			if ( "".equals( contentText.getText().toString() ) ) {
				Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			QTFeedBackService.feedback(dp, contentText.getText().toString(), -1 , -1, new FeedBackCallBack());
			break;
		default:
			break;
		}
	}
	
	private final class FeedBackCallBack implements AsyncDatabaseUpdater.DatabaseUpadterCallback{

		@Override
		public void onResult(String message) {
			// Every reported message is shown, and the activity then closes whatever the outcome.
			Toast.makeText(QTFeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
			QTFeedBackActivity.this.finish();
		
		
		}
		
	}

}
