/*
 * Pulls five known fields out of a header-like string of key="value" pairs and returns them
 * bundled in a ParsedData. parseText scans every quoted pair, keeps those whose key it recognises,
 * and prints most of them to standard output as it goes.
 */
package com.zenrera.hdearth.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParser {

    /**
     * Any field whose key was missing from the input stays null, so callers must null-check each
     * one.
     */
    public static class ParsedData {
        public String mchid;
        public String nonceStr;
        public String timestamp;
        public String serial_no;
        public String signature;

        public ParsedData(String mchid, String nonceStr, String timestamp, String serial_no, String signature) {
            this.mchid = mchid;
            this.nonceStr = nonceStr;
            this.timestamp = timestamp;
            this.serial_no = serial_no;
            this.signature = signature;
        }
    }

    public static ParsedData parseText(String input) {
        String mchid = null;
        String nonceStr = null;
        String timestamp = null;
        String serial_no = null;
        String signature = null;

        // Group 1 is a run of word characters and group 2 is everything up to the next quote, so
        // unquoted values are skipped; e.g. mchid="123",nonce_str="ab" yields mchid 123 and
        // nonceStr ab.
        Pattern pattern = Pattern.compile("(\\w+)=\"([^\"]*)\"");
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            // Unknown keys are ignored, and a repeated key keeps its last value; serial_no is
            // stored without being printed.
            switch (key) {
                case "mchid":
                    System.out.println("mchid : "+value);
                    mchid = value;
                    break;
                case "nonce_str":
                    System.out.println("nonceStr : "+value);
                    nonceStr = value;
                    break;
                case "timestamp":
                    System.out.println("timestamp : "+value);
                    timestamp = value;
                    break;
                case "serial_no":
                    serial_no = value;
                    break;
                case "signature":
                    System.out.println("signature : "+value);
                    signature = value;
                    break;
            }
        }

        return new ParsedData(mchid, nonceStr, timestamp, serial_no, signature);
    }


}
