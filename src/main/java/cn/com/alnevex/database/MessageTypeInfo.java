/*
 * Message type node whose equality and hash depend only on fullCode and nodeCode, so instances
 * differing in other fields count as duplicates in hash-based collections.
 */
package cn.com.alnevex.database;

public class MessageTypeInfo {
    public String infoTypeImg;
    public String nodeCode;
    public String nodeName;
    public String fullName;
    public String receiverInformation;
    public String fullCode;


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        MessageTypeInfo that = (MessageTypeInfo) obj;

        // Each field is compared null-safely: two nulls match, while a null and a non-null do not.
        return (fullCode != null ? fullCode.equals(that.fullCode) : that.fullCode == null) && (nodeCode != null ? nodeCode.equals(that.nodeCode) : that.nodeCode == null);

    }

    @Override
    public int hashCode() {
        int result = fullCode != null ? fullCode.hashCode() : 0;
        // Uses the same two fields as equals, so equal objects hash equally; when both are null
        // the result is 31 * 0 + 0 = 0.
        result = 31 * result + (nodeCode != null ? nodeCode.hashCode() : 0);
        return result;
    }


}
