/*
 * Gson fills this from the message_sum answer by field name. Rows carry no category field, so only
 * their position in the list says which category each is; a list shorter than four leaves the
 * later categories without a row.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The four message categories, in row order, each with its newest message.
 */
public class MessageSumResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private int reading;
        private String createtime;
        private String remark;
        private String name;

        public int getReading() {
            return reading;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getRemark() {
            return remark;
        }

        public String getName() {
            return name;
        }
    }
}
