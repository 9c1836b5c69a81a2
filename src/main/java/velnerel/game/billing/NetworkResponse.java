/*
 * Declares the GameType enum, whose single value is ZombieWar.
 */
package velnerel.game.billing;

public class NetworkResponse {
    public enum GameType {
        ZombieWar
    }
}
