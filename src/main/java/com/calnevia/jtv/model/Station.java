/*
 * Serializable value object for one station: its name, SD and HD stream URLs, id, logo,
 * description, link flag and two enum tags.
 */
package com.calnevia.jtv.model;

import java.io.Serializable;

public class Station implements Serializable {

    public String name;
    public String streamURL;
    public String streamURLHD;
    public String id;
    public String logoURL;
    public String desc;
    public Boolean isLink;
    public TabCategory type;
    public StreamType streamType;

    public Station(String name, String streamURL, String streamURLHD, String id, String logoURL, String desc,
                   Boolean isLink,TabCategory type,StreamType streamType){

        // Defaults are set first and replaced only by non-null arguments, so type and streamType
        // are never null afterwards; passing null for type yields SARASARI.
        this.type = TabCategory.SARASARI; //default
        this.streamType = StreamType.MAIN; //default

        this.name = name;
        this.streamURL = streamURL;
        this.streamURLHD = streamURLHD;
        this.id = id;
        this.logoURL = logoURL;
        this.desc = desc;
        this.isLink = isLink;

        if (type != null){
            this.type = type;
        }

        if (streamType != null){
            this.streamType = streamType;
        }
    }

}
