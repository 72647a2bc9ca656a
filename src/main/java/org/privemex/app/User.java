package org.privemex.app;

import org.javalite.activejdbc.Model;

/**
 * A reader, table users. toString gives the full name, which the give form's combo box shows.
 */
public class User extends Model {

    public String getSname() {
        return getString("sname");
    }

    public String getFname() {
        return getString("fname");
    }

    public String getMname() {
        return getString("mname");
    }

    public String getNumber() {
        return getString("number");
    }

    public String getName() {
        // The parts are surname, first name and middle name, joined with single spaces. A null
        // part appears as the text "null".
        return getSname() + " " + getFname() + " " + getMname();
    }

    @Override
    public String toString() {
        // The give form's combo box lists readers by this text, and the test clicks it.
        return getName();
    }
}
