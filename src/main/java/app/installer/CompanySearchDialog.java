package app.installer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dradenix.appinstaller.R;

/**
 * Searchable company picker: typing filters the adapter and tapping a row fills the caller's
 * company field.
 */
public final class CompanySearchDialog extends DialogFragment implements SearchView.OnQueryTextListener {// Company Search Diolog
	
	public View view=null;  // Root View
	
	public SessionAware listener; // Activity Listener
	
	public String title="Company(s)"; // Title of the Search Dialog
	
	public ListView listView=null; // List View Reference
	
	public SearchableAdapter adapter=null; // Adapter

	public int searchLimit=10;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		this.view = getActivity().getLayoutInflater().inflate(R.layout.cmn_auto_complete_search_dialog, null); // Get Root View
		
		TextView myHeading = (TextView) view.findViewById(R.id.myHeading); // Get Text Heading Object

		myHeading.setText(this.title); //Search Dialog Header
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog); // New Builder Object

		builder.setView(this.view); // Set View
		SearchView sv = (SearchView) view.findViewById(R.id.searchView1); // Get Search View Object
		sv.setOnQueryTextListener(this); // Set Query Text Listener
																			
		this.listView = (ListView) this.view.findViewById(R.id.listView1); // Get List View 

		// The adapter must be set before the dialog is created; otherwise the list stays empty and
		// rows get no click listener.
		if (this.adapter != null) { // Set Adapter
			listView.setAdapter(this.adapter); // Set Adapter
			listView.setOnItemClickListener(new SearchItemClickListener(this)); // Set Item Click Listener
		}
		
		// The keyboard is hidden only if a view in the layout already has focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); // InputManager - Hide Software Keyboard
		if(imm!=null && this.view!=null){ // If Not Null
			View v=this.view.findFocus(); // Get Focus
			if(v!=null){ // If Not Null
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // Hide Keyboard
			}
		}

		return builder.create(); // Create Dialog
	}
	
	/**
	 * A null listener makes row taps only dismiss the dialog.
	 */
	public CompanySearchDialog(SessionAware listener) { // Class Constructor
		this.listener=listener; // Initialize
	}

	/**
	 * Used when the system recreates the dialog; it then has no listener and no adapter.
	 */
	public CompanySearchDialog() {
		this(null);
	}
	
	@Override
	public final void onStart() {

		super.onStart();
		Dialog dialog = getDialog(); // Get Dialog
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes(); // Get Layout Parameters
		// Width is 55% of the screen in landscape and 95% in portrait, e.g. 1280 px gives 704 px,
		// 720 px gives 684 px.
		double width=1.0;
		if(BaseActivity.isLandscape){ // If Landscape
			width=this.getResources().getDisplayMetrics().widthPixels*0.55;
		}else{ // if Portrait Mode
			width=(getResources().getDisplayMetrics().widthPixels)*0.95;
		}
		// The cast drops the fraction; height keeps its layout value.
		layoutParams.width = (int)width; // Set Width
		dialog.getWindow().setAttributes(layoutParams); // Set Layout Parameters
	}

	/**
	 * Refilters on every keystroke when there is an adapter; returning false leaves SearchView's
	 * default handling in place.
	 */
	@Override
    public final boolean onQueryTextChange(String newText) {
        // Filter the list by the new search text
        if (adapter != null) {
            adapter.filter(newText);
        }
        return false;
    }

	@Override
    public final boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return false;
    }
}
