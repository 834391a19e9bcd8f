/*
 * Gson fills this from the charge_records answer by matching JSON keys to field names, so the
 * snake_case fields must keep the server's spelling. A page nests two levels: the outer data holds
 * the paging numbers and the row list. Keys the server leaves out keep Java defaults: 0 for the
 * ints and null for the strings and lists.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of charge records with the user's balance.
 */
public class ChargeRecordReuslt {
    private int code;
    /**
     * Kept as the server's text rather than as a number.
     */
    private String balance;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getBalance() {
        return balance;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<DataDTO1> data;
        private int current_page;
        private int last_page;

        public List<DataDTO1> getData() {
            return data;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public int getLast_page() {
            return last_page;
        }

        public static class DataDTO1 {
            private String source;
            private String road;
            private String createtime;
            private String num;

            public String getSource() {
                return source;
            }

            public String getRoad() {
                return road;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getNum() {
                return num;
            }
        }
    }
}
