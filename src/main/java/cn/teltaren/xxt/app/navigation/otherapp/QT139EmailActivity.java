/*
 * An activity whose onCreate only calls the superclass, so it sets no layout and shows no content
 * of its own.
 */
package cn.teltaren.xxt.app.navigation.otherapp;

import android.app.Activity;
import android.os.Bundle;

public class QT139EmailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
