package app.installer;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SearchableAdapter extends BaseAdapter {
	
	public Context context; // Context Reference
    /**
     * Rows currently shown; subclasses replace this list in filter.
     */
    public ArrayList<?> items=null; // Array List Items
    
	public SearchableAdapter(Context context) { // Constructor
		this.context = context; // Initialize
	}
	
	/**
	 * Recomputes items from the given text.
	 */
	public abstract void filter(String constraint); // Filter an Items

}
