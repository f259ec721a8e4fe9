/*
 * Hands out one string picked at random from one of four fixed pools, with one getter per pool, so
 * callers spread their use across the entries of each pool. Each getter builds a fresh Random and
 * draws a uniform index in [0, length), so every entry is equally likely and the same entry can
 * come back on consecutive calls.
 */
package com.zenrera.hdearth.utils;

import java.util.Random;

public class TdtTokens {
    /**
     * Pool for getTdtToken; with 20 entries, each one has a 1-in-20 chance on every call.
     */
    private static String[] tokens = {
            "YOUR_TDT_TOKEN_01",
            "YOUR_TDT_TOKEN_02",
            "YOUR_TDT_TOKEN_03",
            "YOUR_TDT_TOKEN_04",
            "YOUR_TDT_TOKEN_05",
            "YOUR_TDT_TOKEN_06",
            "YOUR_TDT_TOKEN_07",
            "YOUR_TDT_TOKEN_08",
            "YOUR_TDT_TOKEN_09",
            "YOUR_TDT_TOKEN_10",
            "YOUR_TDT_TOKEN_11",
            "YOUR_TDT_TOKEN_12",
            "YOUR_TDT_TOKEN_13",
            "YOUR_TDT_TOKEN_14",
            "YOUR_TDT_TOKEN_15",
            "YOUR_TDT_TOKEN_16",
            "YOUR_TDT_TOKEN_17",
            "YOUR_TDT_TOKEN_18",
            "YOUR_TDT_TOKEN_19",
            "YOUR_TDT_TOKEN_20"
    };
    private static String[] mTokens = {
            "YOUR_TDT_TOKEN_01",
            "YOUR_TDT_TOKEN_02"
    };
    private static String[] zkTokens = {
            "YOUR_ZK_TOKEN_1",
            "YOUR_ZK_TOKEN_2",
            "YOUR_ZK_TOKEN_3"
    };

    private static String[] jlTokens={
            "YOUR_JL_TOKEN_1",
            "YOUR_JL_TOKEN_2",
            "YOUR_JL_TOKEN_3",
            "YOUR_JL_TOKEN_4",
            "YOUR_JL_TOKEN_5"
    };


    /**
     * An empty pool would make nextInt throw IllegalArgumentException, so every pool must keep at
     * least one entry.
     */
    public static String getTdtToken(){
        Random random = new Random();
        int index = random.nextInt(tokens.length);
        return tokens[index];
    }
    public static String getTdtMToken(){
        Random random = new Random();
        int index = random.nextInt(mTokens.length);
        return mTokens[index];
    }
    public static String getZkToken(){
        Random random = new Random();
        int index = random.nextInt(zkTokens.length);
        return zkTokens[index];
    }
    public static String getJlToken(){
        Random random = new Random();
        int index = random.nextInt(jlTokens.length);
        return jlTokens[index];
    }
}
