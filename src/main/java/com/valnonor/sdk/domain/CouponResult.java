/*
 * Gson fills this from the coupons answer by matching JSON keys to field names, so renaming a
 * field loses its value. Both lists that type selects share this one row shape, and keys the
 * server leaves out keep Java defaults of 0, false or null.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Coupons to claim, or the user's usable coupons.
 */
public class CouponResult {
    private int code;
    /**
     * Null when the answer has no data key, so check it before looping.
     */
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private int id;
        /**
         * A missing key reads as false.
         */
        private boolean receive;
        private int deduction_price;
        private int meet_price;
        private String end_time;
        private String game_name;
        private int inflation_amount;
        private String status;
        private String ticket_type;

        public int getId() {
            return id;
        }

        public boolean isReceive() {
            return receive;
        }

        public int getDeduction_price() {
            return deduction_price;
        }

        public int getMeet_price() {
            return meet_price;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getGame_name() {
            return game_name;
        }

        public int getInflation_amount() {
            return inflation_amount;
        }

        public String getStatus() {
            return status;
        }

        public String getTicket_type() {
            return ticket_type;
        }
    }
}
