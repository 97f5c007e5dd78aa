package app.installer;

import android.view.View;
import android.widget.AdapterView;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Copies the picked company's name into the login screen's company field, then closes the dialog.
 */
public final class SearchItemClickListener implements AdapterView.OnItemClickListener { // Search Item Listener Class
	
	public final CompanySearchDialog owner; // Search Dialog
	
	public SearchItemClickListener(CompanySearchDialog owner) { // Class Constructor
		this.owner=owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object obj=this.owner.listView.getAdapter().getItem(position); // Get Selected Item
		SessionAware listener=this.owner.listener;
		if(listener!=null){
			// The listener must be a DradeNixAppLoginActivity, otherwise this cast throws.
			DradeNixAppLoginActivity activity=(DradeNixAppLoginActivity) listener;
			if(obj!=null){
				CompanyItem item=(CompanyItem)obj;
				activity.companyInput.setText(item.name);				
			}
		}
		// Dismissed even when nothing was copied.
		this.owner.dismiss(); // Dismiss Dialog
	}
}
