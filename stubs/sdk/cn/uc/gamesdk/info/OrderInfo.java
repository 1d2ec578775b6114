// Stand-in for the UC game SDK's order result: the order a successful payment reports back.
package cn.uc.gamesdk.info;

public class OrderInfo {

    private final String orderId;
    private final float orderAmount;
    private final String payWayName;

    public OrderInfo(String orderId, float orderAmount, String payWayName) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWayName = payWayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
