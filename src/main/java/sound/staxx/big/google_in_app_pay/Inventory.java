package sound.staxx.big.google_in_app_pay;

import java.util.HashMap;
import java.util.Map;

/** The owned purchases found by an inventory query, by sku. */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }
}
