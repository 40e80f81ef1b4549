/*
 * Immutable holder for three identifiers; getAppConfig fills it from the gid, pid and refer config
 * keys, in constructor order.
 */
package com.belvazo.msdk.api;

public class SQAppConfig {
    private final String gameid;
    private final String partner;
    private final String refer;

    public SQAppConfig(String gameid, String partner, String refer) {
        this.gameid = gameid;
        this.partner = partner;
        this.refer = refer;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPartner() {
        return partner;
    }

    public String getRefer() {
        return refer;
    }
}
