/*
 * Binds app entries to list rows that show the icon, the label and a lock button, and handles taps
 * on that button. Tapping the button of an unlocked entry (type 1) locks it at once. The database
 * is updated, the entry moves from ProtectedActivity.unprotectedApps to protectedApps, it is
 * registered with AllApps, and MainActivity's count is refreshed. Tapping the button of a locked
 * entry (type 0) first opens showDialog, whose OK button makes the reverse moves and calls
 * ProtectedActivity.removeapps. Either way the entry is removed from this adapter's own list, so
 * its row disappears here.
 */
package com.syvotor.applock.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotor.applock.AllApps;
import com.syvotor.applock.MainActivity;
import com.syvotor.applock.ProtectedActivity;
import com.syvotor.applock.R;
import com.syvotor.applock.bean.CustomInfo;
import com.syvotor.applock.db.DBOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示用app列表
 */
public class AppAdapter extends BaseAdapter {
	private LayoutInflater	vi;
	private Context			context;

	/**
	 * This is the adapter's own list: the constructor and updateData copy the caller's entries
	 * into it, so removals here do not touch the caller's list object.
	 */
	private List<CustomInfo>	data = new ArrayList<CustomInfo>();

	public AppAdapter(Context context, List<CustomInfo> data) {
		super();
		this.data.addAll(data);
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	/**
	 * Replaces all shown entries and redraws; the list passed in is copied, not kept.
	 */
	public void updateData(List<CustomInfo> data){
		this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView v = null;
		if (convertView == null) {
			// Rows are recycled, and the holder keeps the three child lookups on the view's tag so
			// that reuse skips findViewById.
			convertView = vi.inflate(R.layout.lockapp_adapter, null);
			v = new HolderView();
			v.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			v.appName = (TextView) convertView.findViewById(R.id.app_name);
			v.button = (Button) convertView.findViewById(R.id.app_lock);
			convertView.setTag(v);

		} else {
			v = (HolderView) convertView.getTag();
		}
		CustomInfo customInfo = data.get(position);
		
		// type 0: locked
		if(customInfo.getType()==0){
			v.button.setBackgroundResource(R.drawable.applocked_selector);
		}
		// A new listener is made on each bind and captures this row's entry, so a recycled button
		// acts on the entry it now shows.
		v.button.setOnClickListener(new BtnClickListener(customInfo, position));
		// Icon and label loading errors are caught and logged, so one bad entry does not stop the
		// row from being returned.
		try {
			ResolveInfo appInfo = customInfo.getRes();
			v.appIcon.setImageDrawable(appInfo.loadIcon(context
					.getPackageManager()));
			v.appName.setText(appInfo.loadLabel(context.getPackageManager())
					.toString());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	class BtnClickListener implements OnClickListener {
		String		packName;
		CustomInfo	customInfo;
		int			position;

		public BtnClickListener(CustomInfo customInfo, int pos) {
			// The package name is read when the row is bound; on lock it is the key passed to
			// DBOperate.update.
			this.packName = customInfo.getRes().activityInfo.packageName;
			this.customInfo = customInfo;
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			DBOperate ope = DBOperate.getInstance(context);
			int type = customInfo.getType();
			// Locking needs no confirmation, but unlocking goes through showDialog.
			if (type == 0) {
				showDialog(customInfo, ope, position);
			} else{
				ope.update(packName);
				// The entry leaves this adapter before its type flips, and notifyDataSetChanged
				// below redraws the list without it.
				data.remove(customInfo);
				customInfo.setType(0);
				ResolveInfo appInfo = customInfo.getRes();
				String name = appInfo.loadLabel(
						context.getPackageManager()).toString();
				ProtectedActivity.protectedApps.add(customInfo);
				ProtectedActivity.unprotectedApps.remove(customInfo);
				AllApps.addAllPakcages(customInfo.getRes().activityInfo.packageName);
				Toast.makeText(context,
						name + " " + context.getString(R.string.locked),
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				MainActivity.setTextCount(ProtectedActivity.protectedApps.size());
			}
		}
	}

	public void showDialog(final CustomInfo customInfo, final DBOperate ope, int pos) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		// The dialog is shown first and its window content is replaced afterwards. The 300x250
		// size is multiplied by ProtectedActivity.getDensity, so a factor of 2 gives 600x500
		// pixels.
		final AlertDialog ad = new AlertDialog.Builder(context).show();
		Window w = ad.getWindow();
		w.setContentView(view);
		final ResolveInfo appInfo = customInfo.getRes();
		final float dens=ProtectedActivity.getDensity(context);
		w.setLayout((int)(300*dens),(int)(250*dens));		
		Button btn_ok = (Button) view.findViewById(R.id.update_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.update_cancel);
		TextView title=(TextView) view.findViewById(R.id.dialog_title);
		ImageView icon=(ImageView) view.findViewById(R.id.dialog_icon);
		icon.setImageDrawable(appInfo.loadIcon(context.getPackageManager()));
		final String name = appInfo.loadLabel(
				context.getPackageManager()).toString();
		title.setText(name);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This mirrors the lock path: drop the entry from this list, mark it unlocked,
				// swap it between the static lists, update the shared count, then close the
				// dialog.
				data.remove(customInfo);
				customInfo.setType(1);
				
				ProtectedActivity.unprotectedApps.add(customInfo);
				ProtectedActivity.protectedApps.remove(customInfo);
				ProtectedActivity.removeapps(customInfo.getRes().activityInfo.packageName,context);
				Toast.makeText(context,
						name + " " + context.getString(R.string.unlocked),
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
				MainActivity.setTextCount(ProtectedActivity.protectedApps.size());
				ad.cancel();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.cancel();
			}
		});
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	static class HolderView {
		public ImageView	appIcon;
		public TextView		appName;
		public Button		button;
	}

}
