/*
 * Plain holder that response parsers fill; code and message stay null and fault false until set.
 */
package app.base;

/**
 * Fields common to every parsed SOAP response: the service's code and message, and whether the
 * answer was a SOAP Fault.
 */
public class BaseResponse {

    public String responseCode = null;
    public String responseMessage = null;
    public boolean fault = false;

}
