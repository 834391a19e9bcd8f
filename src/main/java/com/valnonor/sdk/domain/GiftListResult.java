/*
 * Gson fills this from the gifts answer by field name. The outer code is the answer's int status,
 * while each row's code is a separate String field. Rows are mutable in two fields, so a list
 * already on screen can be updated in place.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gifts of one type, with the user's code for those already claimed.
 */
public class GiftListResult {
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
        private boolean receive;
        /**
         * The gift's own code, not the answer status; null when the answer omits it.
         */
        private String code;
        private String gift_name;
        private String remark;
        private int residue;
        private int number;
        private String claim_conditions;
        private String direction;
        private String end_time;
        private String use_range;

        public int getId() {
            return id;
        }

        public boolean isReceive() {
            return receive;
        }

        /**
         * Together with setCode, lets a shown row be marked claimed and carry the code that
         * claimGift returns through getC(), without reloading the list.
         */
        public void setReceive(boolean receive) {
            this.receive = receive;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getGift_name() {
            return gift_name;
        }

        public String getRemark() {
            return remark;
        }

        public int getResidue() {
            return residue;
        }

        public int getNumber() {
            return number;
        }

        public String getClaim_conditions() {
            return claim_conditions;
        }

        public String getDirection() {
            return direction;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getUse_range() {
            return use_range;
        }
    }
}
