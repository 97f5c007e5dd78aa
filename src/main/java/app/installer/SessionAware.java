package app.installer;

/**
 * Marks the activity that owns the login session; CompanySearchDialog reports the picked company
 * to it.
 */
public interface SessionAware {
}
