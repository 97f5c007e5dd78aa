/*
 * On click, builds a company search dialog whose adapter wraps the activity's current company
 * list, and shows it through the activity's fragment manager.
 */
package app.installer;

import android.view.View;

import com.dradenix.appinstaller.DradeNixAppLoginActivity;

/**
 * Opens a CompanySearchDialog when clicked.
 */
public final class CompanySearchClickListener implements View.OnClickListener {

    public final DradeNixAppLoginActivity activity;

    @Override
    public final void onClick(View view) {
        try {
            CompanySearchDialog companySearchDialog = new CompanySearchDialog(activity);
            companySearchDialog.adapter = new CompanyAdapter(activity, activity.companyList);
            companySearchDialog.show(activity.getFragmentManager(), "CompanySearchDialog");
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public CompanySearchClickListener(DradeNixAppLoginActivity activity) {
        this.activity = activity;
    }

}
