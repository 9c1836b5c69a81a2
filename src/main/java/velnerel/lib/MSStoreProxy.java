/*
 * Carries one store item's purchase data and writes the outcome into TD.nPurchase, also turning
 * ads off and saving that setting when TD.nPurchasePID is below 3.
 */
package velnerel.lib;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.var_;

public class MSStoreProxy {
    public int nPrice;
    public Object objParam;

    public Network NL = null;
    public String strPID;
    public String strItemName = "";
    public String strLink = null;
    public int nType;
    public boolean bSuccess = false;

    public void onItemPurchaseComplete() {
    	if (TD.nPurchasePID < 3) { // 광고 제거
    		var_.setAdShow(false);
    		var_.saveVideoAd();
    	}
        TD.nPurchase = 1;
       // Logging failures are swallowed so they cannot undo the recorded purchase.
       try {
			PurchaseLog log = new PurchaseLog();
			log.link(TD.nPurchasePID);
		} catch (Exception e) {
		}
    }

    public void onClose(boolean bSuccess) {
        // 1 means success and 2 failure.
        TD.nPurchase = bSuccess ? 1 : 2;
    }
}
