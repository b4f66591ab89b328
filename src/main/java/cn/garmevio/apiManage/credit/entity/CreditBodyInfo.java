/*
 * Holds one action id's result within a credit income reply. It stores that action's code and
 * message, and, when the code is 0, the credited value and credit message.
 * CreditIncomeInfo.decodeInfo fills these fields.
 */
package cn.garmevio.apiManage.credit.entity;

public class CreditBodyInfo {
    public String mActionId;

    public int mCode;
    public int mValue;

    public String mMsg;
    public String mCreditMsg;

    @Override
    public String toString() {
        return "CreditBodyInfo{" +
                "mActionId='" + mActionId + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mMsg='" + mMsg + '\'' +
                ", mCreditMsg='" + mCreditMsg + '\'' +
                '}';
    }
}
