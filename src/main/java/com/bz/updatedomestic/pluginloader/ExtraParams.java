/*
 * Keeps one shared game id string that other code reads.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams
{
    /**
     * Public, static and not final, so any class can reassign it at runtime.
     */
    public static String gameId = "YOUR_GAME_ID";

}
