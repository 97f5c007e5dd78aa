package app.installer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.appinstaller.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter over companies; items holds the subset matching the last filter text.
 */
public final class CompanyAdapter extends SearchableAdapter { // Company Auto Complete Adapter
	
	public ArrayList<CompanyItem> companies; // Company List
	
	public CompanyAdapter(Context context,ArrayList companies) { //Constructor
		super(context);
		this.companies = companies; // Initialize
		// An empty filter fills items with every company.
		this.filter("");
	}
	
	@Override
	public final CompanyItem getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		if(this.items!=null && this.items.size()>position){
			return (CompanyItem)this.items.get(position); // Return Item
		}else{
			return null; // Return Null
		}
	}

	@Override
	public final long getItemId(int position) {
		return position; // Return position
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; // Class View Holder
		if (convertView == null) { // If Convert View is Nill
			holder = new ViewHolder(); // Create New View Holder
			LayoutInflater inflater = LayoutInflater.from(this.context); // Get Layout Inflater
			// The holder is kept in the tag so recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.cmn_company_searchview_list_item_layout, null); // Create New View
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName); // View Name Text Id
			convertView.setTag(holder); // Set View Holder
		} else { // Congert View is Not Nill
			holder = (ViewHolder) convertView.getTag(); // Get View Holder
		}
		CompanyItem item=this.getItem(position);
		holder.nameView.setText(item.name); // Set Name
		return convertView; // Return Convert View
	}
	
	public final class ViewHolder{
		public TextView nameView; // Text View
	}
	
	@Override
	public final int getCount() {
		int size=0; // Size
		if(this.items!=null){ // Items is Not Null
			size=this.items.size(); // Get Size
		}
		return size; // Return Size
	}
	
	@Override
	public final void filter(String constraint){ // Custom Search Filter
		// Matching is a case-insensitive substring test in the default locale, e.g. "ac" matches
		// "Acme Tools".
		constraint=constraint.toLowerCase(Locale.getDefault());
		if(constraint==null){
			constraint="";
		}
		try{
			ArrayList<CompanyItem> array=null;
			// A null or empty companies list leaves items null, which getCount reports as zero
			// rows.
			if(this.companies!=null && this.companies.size()>0){
				array=new ArrayList<>();
				for(int i=0;i<this.companies.size();i++){
					CompanyItem item=this.companies.get(i);
					if(item.name.toLowerCase(Locale.getDefault()).contains(constraint)){
						array.add(item);
					}
				}
			}
			this.items=array;
		}catch (Exception e) {

		}
		// Notified on every call so the list redraws even when the result is unchanged.
		this.notifyDataSetChanged();
	}
}
