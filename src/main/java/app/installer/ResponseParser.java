/*
 * Turns SOAP reply strings into response objects by walking each one once with a forward pull
 * parser and matching tag names without regard to case. Each parse method keeps the objects under
 * construction in local variables, plus boolean flags that record which enclosing element is open.
 * A child object is created on its start tag and attached to its parent on its end tag. XML and
 * I/O errors are printed, and whatever was built so far is returned, which may be null.
 * readInteger is the shared helper for numeric element text.
 */
package app.installer;

import android.util.Xml;

import app.util.Base64Codec;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses raw SOAP XML response strings into structured result objects,
 * handling API responses such as user authentication and company lists.
 */
public final class ResponseParser {

    public final int mode;

    public ResponseParser(int mode) {
        this.mode = mode;
    }

    /**
     * Reads the current element's text and parses it; non-numeric, empty or unreadable text yields
     * null instead of throwing, so "12" gives 12 and "" gives null.
     */
    public final Integer readInteger(XmlPullParser xmlPullParser) {
        try {
            return Integer.valueOf(xmlPullParser.nextText());
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Creates the response on START_DOCUMENT, which is always the first event, so later branches
     * can write to it. companies is created at CompanyList, and each CompanyDetailsRecords end tag
     * appends the current item.
     */
    public final CompanyListResponse parseCompanyList(String input) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        CompanyListResponse companyListResponse = null;
        try {
            xmlPullParser.setInput(new StringReader(input));
            int eventType = xmlPullParser.getEventType();
            CompanyItem companyItem = null;
            boolean inCompanyRecord = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        // The record end tag needs companies to exist already, since that list
                        // starts as null. Afterwards the item and flag are cleared, so tags after
                        // the record are not read as company fields.
                        if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equalsIgnoreCase("CompanyDetailsRecords")) {
                            companyListResponse.companies.add(companyItem);
                            System.gc();
                            companyItem = null;
                            inCompanyRecord = false;
                        }
                    } else {
                        String name = xmlPullParser.getName();
                        // A Fault tag only sets the flag; the text of faultCode and faultString is
                        // read and discarded.
                        if (name.equalsIgnoreCase("Fault")) {
                            companyListResponse.fault = true;
                        } else if (name.equalsIgnoreCase("faultCode") || name.equalsIgnoreCase("faultString")) {
                            xmlPullParser.nextText();
                        }
                        if (name.equalsIgnoreCase("ResponseCode")) {
                            companyListResponse.responseCode = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase("ResponseMessage")) {
                            companyListResponse.responseMessage = xmlPullParser.nextText();
                        }
                        // These are separate ifs, not one chain, so a CompanyDetailsRecords start
                        // tag both creates the item and turns on the field checks in the same
                        // pass.
                        if (name.equalsIgnoreCase("CompanyList")) {
                            companyListResponse.companies = new ArrayList<>();
                        }
                        if (name.equalsIgnoreCase("CompanyDetailsRecords")) {
                            companyItem = new CompanyItem();
                            inCompanyRecord = true;
                        }
                        // Only CompanyDescState is kept, as the item name; the ID, description,
                        // URL and Active values are consumed and dropped.
                        if (inCompanyRecord) {
                            if (name.equalsIgnoreCase("CompanyID")) {
                                readInteger(xmlPullParser);
                            } else if (name.equalsIgnoreCase("CompanyDesc")) {
                                xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("CompanyDescState")) {
                                companyItem.name = xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("WebServiceURL")) {
                                xmlPullParser.nextText();
                            } else if (name.equalsIgnoreCase("Active")) {
                                readInteger(xmlPullParser);
                            }
                        }
                    }
                } else {
                    companyListResponse = new CompanyListResponse();
                }
                // nextText leaves the parser on the leaf's END_TAG, and next() moves past it, so
                // the END_TAG branch above never sees leaf end tags.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null if setInput fails; after a mid-document error it returns the partly filled
        // response.
        return companyListResponse;
    }

    /**
     * Builds a response only when a ValidateUserFromAppInstallerResult tag opens; tags before it
     * are ignored, so a fault reply or any other body returns null. Nested flags gate each level
     * in turn: result, application list, application, versions, and version details.
     */
    public final ValidateUserResponse parseUserValidation(String input, boolean isTablet) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        ValidateUserResponse response = null;
        try {
            xmlPullParser.setInput(new StringReader(input));
            int eventType = xmlPullParser.getEventType();
            DradeNixApplication dradeNixApplication = null;
            AppDetails appDetails = null;
            boolean inResult = false;
            boolean inApplications = false;
            boolean inApplication = false;
            boolean inVersions = false;
            boolean inVersionDetails = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_TAG) {
                    if (eventType == XmlPullParser.END_TAG) {
                        String name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("DradeNixApplication")) {
                            // Adds the finished application to the list; the object is not
                            // cleared, and later field tags are ignored only because inApplication
                            // turns false.
                            response.applications.add(dradeNixApplication);
                            inApplication = false;
                        } else if (name.equalsIgnoreCase("ApplicationVersionDetails")) {
                            // Tablets list only tablet builds; phones list phone-compatible or non-tablet builds
                            if (isTablet ? appDetails.tabletCompatible : appDetails.phoneCompatible || !appDetails.tabletCompatible) {
                                dradeNixApplication.versions.add(appDetails);
                            }
                            inVersionDetails = false;
                        } else if (name.equalsIgnoreCase("AppVersions")) {
                            inVersions = false;
                        } else if (name.equalsIgnoreCase("ValidateUserFromAppInstallerResult")) {
                            inResult = false;
                        } else if (name.equalsIgnoreCase("DradeNixApplications")) {
                            inApplications = false;
                        }
                    }
                } else {
                    String name = xmlPullParser.getName();
                    // Separate ifs let an opening tag set its flag and be handled at the next
                    // level in the same pass; for example, ApplicationVersionDetails creates
                    // appDetails before the field checks run.
                    if (name.equalsIgnoreCase("ValidateUserFromAppInstallerResult")) {
                        response = new ValidateUserResponse();
                        inResult = true;
                    }
                    if (inResult) {
                        if (name.equalsIgnoreCase("ResponseCode")) {
                            response.responseCode = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase("ResponseMessage")) {
                            response.responseMessage = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase("UserName")) {
                            response.userName = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase("DradeNixApplications")) {
                            response.applications = new ArrayList<>();
                            inApplications = true;
                        }
                        if (inApplications) {
                            if (name.equalsIgnoreCase("DradeNixApplication")) {
                                dradeNixApplication = new DradeNixApplication();
                                inApplication = true;
                            }
                            if (inApplication) {
                                if (name.equalsIgnoreCase("applicationName")) {
                                    dradeNixApplication.name = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase("appPackageName")) {
                                    dradeNixApplication.packageName = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase("appLogo")) {
                                    // The logo text is Base64-decoded here into raw bytes.
                                    dradeNixApplication.logo = Base64Codec.decode(xmlPullParser.nextText());
                                } else if (name.equalsIgnoreCase("AppVersions")) {
                                    // Replaces the default empty list, so only this AppVersions
                                    // element's entries are collected.
                                    dradeNixApplication.versions = new ArrayList<>();
                                    inVersions = true;
                                }
                                if (inVersions) {
                                    if (name.equalsIgnoreCase("ApplicationVersionDetails")) {
                                        appDetails = new AppDetails();
                                        inVersionDetails = true;
                                    }
                                    if (inVersionDetails) {
                                        if (name.equalsIgnoreCase("apkTitle")) {
                                            appDetails.name = xmlPullParser.nextText();
                                        } else if (name.equalsIgnoreCase("apkVersionNo")) {
                                            appDetails.version = xmlPullParser.nextText();
                                        } else if (name.equalsIgnoreCase("apkVersionDesc")) {
                                            appDetails.whatsNew = xmlPullParser.nextText();
                                        } else if (name.equalsIgnoreCase("apkReleaseDate")) {
                                            appDetails.releaseDate = xmlPullParser.nextText();
                                        } else if (name.equalsIgnoreCase("apkFileName")) {
                                            appDetails.apkFile = xmlPullParser.nextText();
                                        } else if (name.equalsIgnoreCase("IsPhoneCompatible")) {
                                            // Boolean.valueOf is true only for "true" in any
                                            // letter case; "1", "yes" or empty text give false.
                                            appDetails.phoneCompatible = Boolean.valueOf(xmlPullParser.nextText());
                                        } else if (name.equalsIgnoreCase("IsAppWorksInTablet")) {
                                            appDetails.tabletCompatible = Boolean.valueOf(xmlPullParser.nextText());
                                        } else if (name.equalsIgnoreCase("buildNumber")) {
                                            // A missing or non-numeric build number leaves the
                                            // AppDetails default value untouched.
                                            Integer buildNumber = readInteger(xmlPullParser);
                                            if (buildNumber != null) {
                                                appDetails.buildNumber = buildNumber;
                                            }
                                        } else if (name.equalsIgnoreCase("apkPackageName")) {
                                            appDetails.packageName = xmlPullParser.nextText();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when no result element appears or setInput fails; partly filled after a
        // mid-document error.
        return response;
    }
}
