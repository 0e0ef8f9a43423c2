/*
 * Shows the shared static list ProtectedActivity.unprotectedApps through an AppAdapter. A tap
 * marks the chosen app as locked in the database and moves it, plus every other entry with the
 * same package, into ProtectedActivity.protectedApps. It then refreshes this list and
 * MainActivity's counter. Other screens can change those static lists, so onResume reloads the
 * adapter from them.
 */
package com.syvotor.applock;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syvotor.adcms.Ad;
import com.syvotor.applock.adapter.AppAdapter;
import com.syvotor.applock.bean.CustomInfo;
import com.syvotor.applock.db.DBOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing apps that are not yet locked; tapping one locks it. Its adapter is static and
 * holds this activity, so this activity releases it when destroyed.
 */
public class AllApps extends Activity{
	public static AppAdapter  adapter ;
	private ListView apps ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protectedapp);
		apps = (ListView)findViewById(R.id.protected_apps);
		adapter = new AppAdapter(this, ProtectedActivity.unprotectedApps);
		apps.setAdapter(adapter);
		apps.setOnItemClickListener(new OnItemClick());
		Ad ad = new Ad(AllApps.this, "17");
		ad.showAd();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the static list so that entries moved by other screens while this one was
		// in the background show up.
		adapter.updateData(ProtectedActivity.unprotectedApps);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the static field if it still holds this instance's adapter; a newer AllApps
		// may already have replaced it in onCreate, and clearing it then would null the live
		// adapter.
		if (apps.getAdapter() == adapter)
			adapter = null;
	}
	class OnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adp, View view, int position,
				long id) {
			
			// The item comes from the adapter backing the list, so it is the same object held in
			// ProtectedActivity.unprotectedApps and can be removed from it by equality.
			CustomInfo custom = (CustomInfo) adp.getAdapter().getItem(position);
			
			DBOperate ope = DBOperate.getInstance(AllApps.this);
			String packName = custom.getRes().activityInfo.packageName;
			ope.update(packName);
			custom.setType(0);
			ProtectedActivity.protectedApps.add(custom);
			ProtectedActivity.unprotectedApps.remove(custom);
			
			  // Sweeps up the remaining unprotected entries sharing this package: an app with two
			  // launcher activities yields two entries, and one tap moves both.
			  addAllPakcages(packName);
			ResolveInfo appInfo = custom.getRes();
			
			Toast.makeText(AllApps.this, appInfo.loadLabel(getPackageManager()).toString()+" "+getString(R.string.locked), Toast.LENGTH_SHORT).show();
			// The refresh comes after both removals so the list no longer shows any entry of the
			// locked package.
			adapter.updateData(ProtectedActivity.unprotectedApps);
			
			MainActivity.setTextCount(ProtectedActivity.protectedApps.size());
		}
		
	}
	/**
	 * Collects the matches first and moves them afterwards, because removing inside the indexed
	 * loop would shift later entries down and skip some of them.
	 */
	public static void addAllPakcages( String pck ) {
	  List<CustomInfo> list = new ArrayList<CustomInfo>();
	  int len = ProtectedActivity.unprotectedApps.size();
	  for( int i = 0 ; i < len ; i++ ) {
		  CustomInfo customInfo = ProtectedActivity.unprotectedApps.get( i );
		  String pckName = customInfo.getRes().activityInfo.packageName;
		  if( pckName.equals(pck) ) {
			  customInfo.setType(0);
			  list.add( customInfo );
		  }
	  }
	  ProtectedActivity.protectedApps.addAll( list );
	  ProtectedActivity.unprotectedApps.removeAll( list );
	} 
}
