package app.installer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.appinstaller.R;

import java.util.ArrayList;

/**
 * One app row: the name header plus one VersionItemView per released version.
 */
public final class AppItemView extends LinearLayout { // Template View for representing data of an App
	
	public DradeNixApplication appInfo; // Application Information
	
	public ArrayList<AppDetails> versions; // All Released Versions of Information
	
	public LinearLayout versionContainer=null; // Linear Layout Container for Version List

	public LinearLayout parent; // Activities Linear layout

	public AppItemView(Activity activity,LinearLayout container, DradeNixApplication appInfo, ArrayList<AppDetails> versions) { // Class Constructor
	
		super(activity); // Call Super Class Constructor
		
		this.parent=container; // Linear Layout
		
		this.appInfo=appInfo; // App Info Reference
		this.versions=versions; // Versions List
		
		View rootView; // Root view
		
		LayoutInflater inflater=activity.getLayoutInflater(); // Inflater
		
		// Inflated against the container for its layout params but not attached; it is added to
		// this view at the end.
		rootView = inflater.inflate(R.layout.application_layout, this.parent,false); // Inflate Layout

		TextView tvName=(TextView)rootView.findViewById(R.id.tvApplicationName);
		tvName.setText(this.appInfo.name+"\nDownload(s)"); // Set Application Name
		
		this.versionContainer=(LinearLayout)rootView.findViewById(R.id.llVersionListContainer); // get Layout

		Bitmap logo=null;
		
		// The logo is decoded once and shared by every version row; with no versions none is
		// decoded and the list stays empty.
		if(this.versions!=null && this.versions.size()>0){ // If Have at Lease One Versions
			
			int versionCount=this.versions.size(); // Get Version Count
			
			byte[] b=this.appInfo.logo;
			
			// decodeByteArray returns null for bytes it cannot decode, so rows may get a null
			// logo.
			logo = BitmapFactory.decodeByteArray(b, 0, b.length); // Decode
			
			for(int i=0;i<versionCount;i++){ // For Each Version
			
				AppDetails ad=this.versions.get(i); // Get App Details Information
				
				VersionItemView versionView=new VersionItemView(activity, this.versionContainer, ad, this.appInfo,logo); // Create New Version Item View
				
				this.versionContainer.addView(versionView); // Add to View
			}
		}

		this.addView(rootView); // Add to Linear Layout Parent
	}
}
