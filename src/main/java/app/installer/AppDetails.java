/*
 * Serializable so one version can be passed to the details screen as an intent extra; text fields
 * start empty rather than null.
 */
package app.installer;

import java.io.Serializable;

/**
 * One released version of an application, as listed by the service.
 */
public final class AppDetails implements Serializable {

    public String name = "";
    public String version = "";
    public int buildNumber;
    public String whatsNew = "";
    public String apkFile = "";
    public String releaseDate = "";
    public String packageName = "";
    public boolean phoneCompatible;
    public boolean tabletCompatible;

}
