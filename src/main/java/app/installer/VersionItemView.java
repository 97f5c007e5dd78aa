package app.installer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.appinstaller.R;

/**
 * A single version row; clicking it opens AppInfoActivity through VersionClickListener.
 */
public final class VersionItemView extends LinearLayout {

	public AppDetails versionInfo;  // Version Details

	public DradeNixApplication appInfoRef; // App Info

	public Bitmap logo; // Application Logo

	public Activity activity; // Activity Reference

	public LinearLayout container; // Container

	public VersionItemView(Activity activity, LinearLayout container, AppDetails versionInfo, DradeNixApplication appInfoRef,Bitmap logo) {

		super(activity); // Call Parent

		this.activity = activity; // Initialize

		this.container = container; // Initialize

		this.versionInfo = versionInfo; // Initialize

		this.appInfoRef = appInfoRef; // Initialize

		this.logo = logo; // Initialize

		View rootView; // Root View

		LayoutInflater inflater = this.activity.getLayoutInflater(); // Inflater

		// Inflated against container for its layout params, not attached, then added to this view.
		rootView = inflater.inflate(R.layout.version_layout, this.container, false); // Get View

		// The listener sits on the inflated row, so the whole row is the click target.
		rootView.setOnClickListener(new VersionClickListener(this)); // Set Click Listener

		TextView tvVersionName = (TextView) rootView.findViewById(R.id.tvVersionName); // Get Text View

		tvVersionName.setText("Version: " + versionInfo.version); // Set Version Name

		TextView tvBuildNo = (TextView) rootView.findViewById(R.id.tvBuildNo); // Get Build
																				// Text View

		tvBuildNo.setText("Build: " + versionInfo.buildNumber); // Set Build Number

		TextView dtReleasedDate = (TextView) rootView.findViewById(R.id.tvReleaseDate); // Get Released
																					// Date View

		dtReleasedDate.setText("Release Date: " + versionInfo.releaseDate); // Set Released Date

		ImageView iv = (ImageView) rootView.findViewById(R.id.app_logo); // Get Image

		// logo may be null when decoding failed, leaving the image view empty.
		iv.setImageBitmap(logo); // Set Image Object

		this.addView(rootView); // Add to Self
	}
}
