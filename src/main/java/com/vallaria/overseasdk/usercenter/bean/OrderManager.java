/*
 * Pairs one page of orders with the server's total; getSum can be larger than the page's size, so
 * a caller can tell whether more pages remain.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.util.List;

/**
 * One page of orders and the total number of orders the server reports.
 */
public class OrderManager {
    private List<Order> mOrders;
    private int mSum;

    public OrderManager(List<Order> orders, int sum) {
        mOrders = orders;
        mSum = sum;
    }

    public List<Order> getOrders() {
        return mOrders;
    }

    public int getSum() {
        return mSum;
    }
}
