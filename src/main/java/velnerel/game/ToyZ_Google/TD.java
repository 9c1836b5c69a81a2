package velnerel.game.ToyZ_Google;

public class TD {
    /** The product being bought. */
    public static int nPurchasePID;
    /** 1 after a purchase succeeded, 2 after one failed. */
    public static int nPurchase;
}
