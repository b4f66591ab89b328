/*
 * Route names for the credit calls. WAP_DUTY_LIST is placed into a GET link as the r value, while
 * the other two are posted through ApiReq.post.
 */
package cn.garmevio.api.req.credit;

/**
 *  积分系统
 */
public interface CreditUri {

    String WAP_DUTY_LIST = "WapDuty/List";//获取任务列表的webview地址

    String CREDIT_INCOME = "Credit/CreditIncome";//赚取积分

    String CREDIT_CONSUMER="Credit/CreditConsumer"; //消耗积分
}
