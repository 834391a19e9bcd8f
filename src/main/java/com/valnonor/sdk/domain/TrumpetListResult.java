/*
 * Gson fills this from the trumpets answer by field name. Each row carries the same four values as
 * LoginCallback (id, username, uuid, sign), so one can be copied field by field into a
 * LoginCallback to hand to the game.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The signed-in user's sub-accounts.
 */
public class TrumpetListResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private int id;
        private String username;
        private String uuid;
        private String sign;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getUuid() {
            return uuid;
        }

        public String getSign() {
            return sign;
        }
    }
}
