/*
 * One advert row, stored and queried through LitePal. It is filled either by Gson from the
 * server's JSON or by LitePal from the database. Only getters are offered, so values come in
 * through those two routes alone.
 */
package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One advert of the server's list. A picture advert keeps its picture's URL in advert_param_0 and
 * its link in advert_param_1; a Pangle advert (type 9) its app id and code id.
 */
public class AdvertModel extends LitePalSupport {
    private String advert_location;
    private int advert_type;
    /**
     * Open flag: AdvertUtils.searchFirstAdvertByLocation only finds rows where this column equals
     * 1, so any other value hides the advert.
     */
    private int is_open;
    private String advert_param_0;
    private String advert_param_1;

    public String getAdvert_location() {
        return advert_location;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public int getIs_open() {
        return is_open;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }
}
