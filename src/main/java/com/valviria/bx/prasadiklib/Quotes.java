package com.valviria.bx.prasadiklib;

/**
 * One quote read from a quote file by XmlPullParserHandler.
 */
public class Quotes {

    private String myQuote = "";

    public String getQuote() {
        return myQuote;
    }

    public void setQuote(String quote) {
        myQuote = quote;
    }
}
