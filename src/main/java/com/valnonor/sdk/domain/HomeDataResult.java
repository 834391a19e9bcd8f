/*
 * Gson fills this from the home answer by field name, with msg holding the server's text beside
 * the code. Numeric fields the server omits read as 0 and strings as null, so a zero count may
 * mean a missing key as well as none.
 */
package com.valnonor.sdk.domain;

/**
 * The signed-in user's account, balance, VIP progress and unread counts.
 */
public class HomeDataResult {
    private int code;
    private String msg;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private int id;
        private String nickname;
        private String avatar_image;
        private int ticket_num;
        /**
         * Kept as the server's text rather than as a number.
         */
        private String balance;
        /**
         * experience and grade_experience are doubles, so fractional values parse; the proportion
         * fields below are ints, and a fractional value there makes Gson fail the whole call.
         */
        private double experience;
        private double grade_experience;
        private int proportion;
        private int grade_proportion;
        private int user_grade_id;
        private int last_grade_id;
        /**
         * Four separate counters, one per kind; a caller that wants a total must add them itself.
         */
        private int unclaimed_gift_num;
        private int unclaimed_activity_num;
        private int unclaimed_ticket_num;
        private int unclaimed_notice_num;
        private String url;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar_image() {
            return avatar_image;
        }

        public int getTicket_num() {
            return ticket_num;
        }

        public String getBalance() {
            return balance;
        }

        public double getExperience() {
            return experience;
        }

        public double getGrade_experience() {
            return grade_experience;
        }

        public int getProportion() {
            return proportion;
        }

        public int getGrade_proportion() {
            return grade_proportion;
        }

        public int getUser_grade_id() {
            return user_grade_id;
        }

        public int getLast_grade_id() {
            return last_grade_id;
        }

        public int getUnclaimed_gift_num() {
            return unclaimed_gift_num;
        }

        public int getUnclaimed_activity_num() {
            return unclaimed_activity_num;
        }

        public int getUnclaimed_ticket_num() {
            return unclaimed_ticket_num;
        }

        public int getUnclaimed_notice_num() {
            return unclaimed_notice_num;
        }

        public String getUrl() {
            return url;
        }
    }
}
