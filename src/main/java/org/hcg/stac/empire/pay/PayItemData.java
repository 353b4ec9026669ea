package org.hcg.stac.empire.pay;

/**
 * An item to pay for: its item id, the transaction id of a new-style payment (empty for the old
 * style) and its price in CNY cents.
 */
public class PayItemData {
    public enum Currency {
        CNY
    }

    private final String itemId;
    private final String tranId;
    private final int priceInCents;

    public PayItemData(String itemId, String tranId, int priceInCents) {
        this.itemId = itemId;
        this.tranId = tranId;
        this.priceInCents = priceInCents;
    }

    /**
     * CNY is the only currency, so the price is the same whichever is asked for.
     */
    public int getPaidAmountInCents(Currency currency) {
        return priceInCents;
    }

    public boolean isNewPayment() {
        return tranId != null && !tranId.isEmpty();
    }

    public String getTranId() {
        return tranId;
    }

    public String getItemId() {
        return itemId;
    }
}
