/*
 * Collects a security question and answer, then saves them together with the password handed over
 * by the launching intent. onCreate reads the intent flags, builds the screen through SetQues and
 * shows an ad. SetQues wires a question picker dialog and an ok button. On ok, stroeAns writes
 * everything to the "applock" preferences, and the update and islock flags decide whether default
 * packages are marked and MainActivity is started before the activity finishes.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.adapter.ItemAdapter;
import com.syvotor.applock.db.DBOperate;
import com.syvotor.applock.util.ShowToast;
import com.flurry.android.FlurryAgent;

public class SafeQuestions extends Activity {
	private String password; 
	/**
	 * updateUser false selects the first-setup path; isLock true, on the update path, skips
	 * opening MainActivity.
	 */
	private boolean updateUser=false;
	private boolean isLock=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If there are no extras, b is null and the first getString throws; the catch leaves
		// password null and both flags false, so the first-setup path runs.
		Bundle b=getIntent().getExtras(); 
		try{
			password=b.getString("password");
			updateUser=b.getBoolean("update");
			isLock=b.getBoolean("islock");
		}catch(Exception e){
			e.printStackTrace();
		}
		// The constructor calls setContentView and attaches every listener, so the screen is empty
		// without this call.
		new SetQues();
		Ad ad = new Ad(this,"22");
		ad.showAd();
	}
	class SetQues{
		TextView questions;
		EditText ansInput;
		/**
		 * Index into R.array.answers, seeded from the saved "safeques" value (0 when none is
		 * stored) and changed by the picker.
		 */
		int selected=0;
		Button ok;
		String ques,ans;
		public SetQues(){
			setContentView(R.layout.activity_start_safeques);
			LinearLayout ques_father=(LinearLayout)findViewById(R.id.ques_father);
			View[] views=new View[ques_father.getChildCount()];
			for(int i=0,len=views.length;i<len;i++){
				views[i]=ques_father.getChildAt(i);
			}
			// child 3 holds the question row, 5 the answer field, 6 the ok button
			questions=(TextView)views[3].findViewById(R.id.safe_ques_spinners);
			selected=getSharedPreferences("applock", MODE_PRIVATE).getInt("safeques", 0);
			final String[] spinner_res=getResources().getStringArray(R.array.answers);
			questions.setText(spinner_res[selected]);
			ansInput=(EditText)views[5];
			 ok= (Button)views[6];
			 ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String ans=ansInput.getText().toString();
						// Accepts 1 to 12 characters; a 13-character answer shows the too-long
						// toast and nothing is stored.
						if(ans.length()>12){
							ShowToast.showMessage(SafeQuestions.this, R.string.safe_ans_tolong);	
						}else if(ans.length()==0){
							ShowToast.showMessage(SafeQuestions.this, R.string.safe_ans_empty);	
						}else{
						// Saves whichever index is selected now, so a picker choice is kept only
						// once ok is pressed.
						stroeAns(selected, ans);
						if(!updateUser){
							// apps protected by default on first setup
							String[] defaultpcks={"com.android.email","com.android.mms",
									"com.htc.album","com.cooliris.media","com.android.gallery"};
							for(int i=0,len=defaultpcks.length;i<len;i++){
								DBOperate ope=DBOperate.getInstance(SafeQuestions.this);
								ope.update(defaultpcks[i]);
							}
							Intent intent =new Intent(SafeQuestions.this,MainActivity.class);
							Bundle b=new Bundle();
							intent.putExtras(b);
							startActivity(intent);
						}
						else if(!isLock){
						Intent intent =new Intent(SafeQuestions.this,MainActivity.class);
						startActivity(intent);
						}
						finish();
						}
					}
				});
			questions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					String[]items=getResources().getStringArray(R.array.answers);
					ItemAdapter adapter=new ItemAdapter(items, selected, SafeQuestions.this);
					LinearLayout ll= (LinearLayout)LayoutInflater.from(SafeQuestions.this).inflate(R.layout.dialogui, null);
					ListView listView=(ListView) ll.findViewById(R.id.dialog_listView);
					listView.setAdapter(adapter);
					 final AlertDialog ad = new AlertDialog.Builder(SafeQuestions.this).create();
					 // The window content is replaced only after show, because showing the dialog
					 // installs its own layout, which would overwrite content set earlier; the
					 // height is 250 pixels.
					 ad.show();
					Window window = ad.getWindow();
					window.setContentView(ll);
					  window.setLayout(LayoutParams.WRAP_CONTENT, 250);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Changes only the in-memory choice and its label; the preferences
							// stay untouched until ok.
							selected=position;
							questions.setText(spinner_res[position]);

							ad.cancel();
						}
					});
				}
			});	
		}
		
	}
	public void stroeAns(int position,String ans){
		ShowToast.showMessage(this, R.string.complete);		
		SharedPreferences.Editor editor =getSharedPreferences("applock", MODE_PRIVATE).edit();
		editor.putString("pwd", password);
		// Same key that SetQues reads to preselect the question the next time the screen opens.
		editor.putInt("safeques", position);
		editor.putString("safeans", ans);
		editor.commit();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is closed by the onEndSession call in onStop.
		FlurryAgent .onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume(){
		super.onResume(); 
	}
	@Override
	public void onPause(){
		super.onPause();

	}
}
