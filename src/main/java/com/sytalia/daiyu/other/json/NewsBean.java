/*
 * Plain holder read field by field by NewsAdapter, which calls matches on publisherId, so that
 * field must not be null.
 */
package com.sytalia.daiyu.other.json;

//一条发布的订单：发布人、任务、订单号
public class NewsBean {
    public String publisherId;
    public String task;
    public String orderNumber;

    public NewsBean(String publisherId, String task, String orderNumber) {
        this.publisherId = publisherId;
        this.task = task;
        this.orderNumber = orderNumber;
    }
}
