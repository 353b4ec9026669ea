package org.hcg.util;

import org.hcg.IF.IF;

public class GameContext {
    /**
     * The running game activity: the one that IF created last.
     */
    public static IF getGameInstance() {
        return IF.getInstance();
    }
}
