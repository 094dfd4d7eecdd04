/*
 * Plain holders for a paged message response: the outer object pairs a status code with a page
 * descriptor, which carries paging counters and flags plus an array of message records. Each
 * message field name matches a column name string in MessageCenterColumn.
 */
package cn.com.alnevex.database;

public class ICarMessageInfo {

    public MessageReponse data;
    public int status_code;


    public static class MessageReponse {
        public int totalPages;
        public int totalElements;
        public String sort;
        public int size;
        public int number;
        public int numberOfElements;
        public boolean last;
        public boolean first;
        /**
         * Records of this page; numberOfElements and size are separate int fields and are not
         * computed from this array here.
         */
        public MesageInfo[] content;
    }

    public static class MesageInfo {
        public String id;
        public String stubId;
        public String createdAt;
        public String updatedAt;
        public String createdBy;
        public String updatedBy;
        public String trackUserId;
        public String realReceiverId;
        /**
         * actionType, readStatus and infoStatus are ints, matching the INTEGER columns, while
         * delFlag stays a String.
         */
        public int actionType;
        public int readStatus;
        public int infoStatus;
        public String infoTypeFullPath;
        public String infoTypeFullName;
        public String infoTypeImg;
        public String infoTypeName;
        public String jumpParam;
        public String infoTypeId;
        public String content;
        public String senderId;
        public String fromSystem;
        public String senderName;
        public String summary;
        public String title;
        public String titleImg;
        public String delFlag;
    }
}
