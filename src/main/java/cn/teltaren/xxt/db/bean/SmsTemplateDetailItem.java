/*
 * Holds one SMS template entry: its text, id, type, use count and time, with Integer fields
 * exposed through int getters.
 */
package cn.teltaren.xxt.db.bean;

    public class SmsTemplateDetailItem{

        private String msgInfo;
        private Integer msgId;
        private Integer msgType;
        private Integer msgUseNum;
        private String dateTime;


        public String getMsgInfo() {
            return msgInfo;
        }

        public void setMsgInfo(String msgInfo) {
            this.msgInfo = msgInfo;
        }

        /**
         * Unboxes msgId, so the field must be set to a non-null value first; getMsgType and
         * getMsgUseNum have the same need.
         */
        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(Integer msgId) {
            this.msgId = msgId;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(Integer msgType) {
            this.msgType = msgType;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public int getMsgUseNum() {
            return msgUseNum;
        }

        public void setMsgUseNum(Integer msgUseNum) {
            this.msgUseNum = msgUseNum;
        }
    }
