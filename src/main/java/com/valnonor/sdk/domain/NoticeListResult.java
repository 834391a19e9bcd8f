/*
 * Gson fills this by field name from either the notices answer or one page of messages; both share
 * this row shape. Fields that a given answer omits stay 0 or null.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Notices of the home list, or messages of one category.
 */
public class NoticeListResult {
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
        private String url;
        private String title;
        private String createtime;
        private String remark;
        private int reading;
        private String article_type;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getRemark() {
            return remark;
        }

        public int getReading() {
            return reading;
        }

        /**
         * Lets a shown row be marked read locally, for example after readNotice succeeds, so the
         * list can redraw without a new request.
         */
        public void setReading(int reading) {
            this.reading = reading;
        }

        public String getArticle_type() {
            return article_type;
        }
    }
}
