/*
 * Holds one installable application from the validation reply: display name, package name, decoded
 * logo bytes and the versions kept for this device.
 */
package app.installer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a DradeNix application with its logo, name, package name, and version list.
 */
public final class DradeNixApplication implements Serializable {

    public String name = "";
    public String packageName = "";
    public byte[] logo;
    public ArrayList<AppDetails> versions = new ArrayList<>();

    /**
     * Returns only the name, so a list that calls toString shows the application name.
     */
    @Override
    public final String toString() {
        return name;
    }

}
