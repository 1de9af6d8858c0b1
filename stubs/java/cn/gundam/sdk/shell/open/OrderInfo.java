/*
 * Stand-in for the UC game SDK's order, told with the pay events.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "OrderInfo{cpOrderId=" + cpOrderId + ", amount=" + amount + "}";
    }
}
