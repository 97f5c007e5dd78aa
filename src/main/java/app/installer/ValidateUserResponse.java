/*
 * Adds the user name and the offered applications to the shared response fields.
 */
package app.installer;

import java.util.ArrayList;

import app.base.BaseResponse;

/**
 * Represents the parsed result of a user validation SOAP API response.
 */
public final class ValidateUserResponse extends BaseResponse {

    /**
     * Stays null until a DradeNixApplications tag opens inside the result element.
     */
    public ArrayList<DradeNixApplication> applications = null;
    public String userName = "";

}
