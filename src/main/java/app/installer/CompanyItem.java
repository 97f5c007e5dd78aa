package app.installer;

public final class CompanyItem { // Company Item Class
	public String name=null; // Company Name
	
	/**
	 * Returns name as is, so list views using toString show the company name, or null if none is
	 * set.
	 */
	@Override
	public final String toString() {
		return this.name; // Return Company Name
	}

}
