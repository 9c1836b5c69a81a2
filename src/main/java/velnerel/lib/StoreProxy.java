/*
 * Reacts to store callbacks by setting TD.nPurchase, switching off ads and saving for purchase IDs
 * below 3, and linking a PurchaseLog while ignoring its failures.
 */
package velnerel.lib;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.var_;

public class StoreProxy {
	public String strPID = "";
	public String strItemName = "";

	public int nPrice;
	public boolean bSuccess = false;

    public void onItemPurchaseComplete() {
    	if (TD.nPurchasePID < 3) {
	        var_.setAdShow(false);
	        var_.saveVideoAd();
    	}
        TD.nPurchase = 1;
        try {
	        PurchaseLog log = new PurchaseLog();
	        log.link(TD.nPurchasePID);
        } catch (Exception e) {
        	
        }
    }
    
	public int nType;
    
    /**
     * TD.nPurchase becomes 1 on success and 2 otherwise.
     */
    public void onClose(boolean bSuccess) {
        TD.nPurchase = bSuccess ? 1:2;
    }
}
