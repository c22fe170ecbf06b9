/*
 * Form where the user writes a question. It does not send anything to a server: on submit it packs
 * the text, today's date and the shown user name into an AskInfo and hands it back to the calling
 * screen as a result.
 */
package com.lanvano.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.lanvano.R;
import com.lanvano.app.AppConfig;
import com.lanvano.bean.AskInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitAskActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private Spinner spask;
	private EditText etcontent, etemail;
	private Button btsumbit;
	private TextView tvname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_ask);
		initBar();
		initView();
		initViewArr();
		initListner();
		PushAgent.getInstance(this).onAppStart();
	}

	private void initListner() {
		btsumbit.setOnClickListener(this);

	}

	private void initView() {

		tvname = (TextView) this.findViewById(R.id.tvname);
		etcontent = (EditText) this.findViewById(R.id.etcontent);
		etemail = (EditText) this.findViewById(R.id.etemail);
		spask = (Spinner) this.findViewById(R.id.spask);
		btsumbit = (Button) this.findViewById(R.id.btsubmit);
	}

	private void initViewArr() {
		tvtitle.setText("发表咨询");
		// LoginType 0 shows a fixed anonymous-user label; any other value shows LoginName. The
		// text shown here is also the name stored in the AskInfo.
		if (AppConfig.LoginType == 0) {
			tvname.setText("匿名用户");
		} else {
			tvname.setText(AppConfig.LoginName);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btsubmit:

			// Only the content is checked; an empty text shows a toast and keeps the screen open.
			if (TextUtils.isEmpty(etcontent.getText().toString())) {
				Toast.makeText(SubmitAskActivity.this, "请输入咨询内容",
						Toast.LENGTH_LONG).show();
			} else {
				// The second AskInfo field is always an empty string, and the date is formatted as
				// year-month-day with dashes.
				AskInfo info = new AskInfo(etcontent.getText().toString(), "",
						new SimpleDateFormat("yyyy-MM-dd").format(new Date()), tvname.getText().toString());
				Intent it = new Intent();
				it.putExtra("ask", info);
				// The caller receives result code 13 with the AskInfo in the "ask" extra.
				setResult(13, it);
				this.finish();
			}

			break;

		default:
			break;
		}

	}

}
