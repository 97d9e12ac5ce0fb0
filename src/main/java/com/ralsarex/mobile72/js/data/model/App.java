/*
 * Holds version and download details for an app entry. Every field is a string except the boolean
 * update flag.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    public String province;

    public String id;

    public String version;
    public String forceupdate;

    public String url;

    public String status;

    public String summary;

    public String description;

    public String created_at;

    public String created_by;

    public String updated_at;

    public String lastversion;

    public boolean update;

    /**
     * Equality rests on the id string alone, so two entries with the same id but different
     * versions compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        App app = (App)obj;
        return this.id.equals(app.id);
    }
}
