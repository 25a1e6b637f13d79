/*
 * Pickup notice carrying an ID and an Info string, built either through the two-argument
 * constructor or by Gson from a notification body.
 */
package com.callatra.water.model.firebase;

public class Pickup {
    public String ID;
    public String Info;

    public Pickup(String id,String info)
    {
        this.ID = id;
        this.Info = info;
    }

    /**
     * The no-argument constructor lets Gson create the object before it fills ID and Info from the
     * JSON keys of the same names.
     */
    public Pickup() {

    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }
}
