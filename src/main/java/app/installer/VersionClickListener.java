package app.installer;

import android.content.Intent;
import android.view.View;

import com.dradenix.appinstaller.AppInfoActivity;

/**
 * Opens the detail screen for the clicked version.
 */
public final class VersionClickListener implements View.OnClickListener { // Version Click Listener Class

	public final VersionItemView versionItemView; // View Reference

	public VersionClickListener(VersionItemView versionItemView) { // Constructor
		this.versionItemView = versionItemView; // Initialize
	}

	@Override
	public final void onClick(View v) { // Click Listener
		
		Intent intent = new Intent(this.versionItemView.activity, AppInfoActivity.class); // New Intent
		intent.putExtra("PackageName",this.versionItemView.appInfoRef.packageName); // Add This to Intent
		intent.putExtra("AppName",this.versionItemView.appInfoRef.name); // Add This to Intent
		intent.putExtra("Details", this.versionItemView.versionInfo); // Add This to Intent
		// The logo travels as a Parcelable extra, so its size adds to the intent.
		intent.putExtra("Bitmap",this.versionItemView.logo); // Add This to Intent
		// Request code 10; onActivityResult in the activity must check this value.
		this.versionItemView.activity.startActivityForResult(intent,10); // Start Activity
	}
	
}
