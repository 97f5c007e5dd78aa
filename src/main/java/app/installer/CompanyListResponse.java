/*
 * Carries the parsed company items alongside the shared response fields.
 */
package app.installer;

import java.util.ArrayList;

import app.base.BaseResponse;

/**
 * Represents the parsed result of a company list SOAP API response.
 */
public final class CompanyListResponse extends BaseResponse {

    /**
     * Stays null until a CompanyList tag has been parsed.
     */
    public ArrayList<CompanyItem> companies = null;

}
