package com.belvazo.msdk.api;

import java.util.Properties;

public class SQAppConfig {
    private final Properties config;

    public SQAppConfig(Properties config) {
        this.config = config;
    }

    public String getGameid() {
        return config.getProperty("gid");
    }

    public String getPartner() {
        return config.getProperty("pid");
    }

    public String getRefer() {
        return config.getProperty("refer");
    }
}
