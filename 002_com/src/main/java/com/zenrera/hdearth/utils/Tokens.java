/*
 * Returns a uniformly random element of the caller's array; an empty array makes nextInt throw.
 */
package com.zenrera.hdearth.utils;

import java.util.Random;

public class Tokens {

    // 随机获取一个令牌
    public static String getToken(String[] tokens) {
        Random random = new Random();
        int index = random.nextInt(tokens.length);
        return tokens[index];
    }


}
