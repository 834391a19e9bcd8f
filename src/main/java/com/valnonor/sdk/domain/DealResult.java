/*
 * Gson fills one page of the deals answer by field name; no field holds a status code, so none is
 * read. Prices and recharge totals are ints, so a fractional value in the JSON makes parsing fail
 * and the call end in onError.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of trades.
 */
public class DealResult {
    private List<DataData> data;

    public List<DataData> getData() {
        return data;
    }

    public static class DataData {
        private int id;
        private String image;
        private String title;
        private String game_name;
        private String server_name;
        private int accumulated_recharge;
        private int sell_price;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getServer_name() {
            return server_name;
        }

        public int getAccumulated_recharge() {
            return accumulated_recharge;
        }

        public int getSell_price() {
            return sell_price;
        }
    }
}
