/*
 * Factory for loader views: every int or String argument, matched or not, yields a new
 * FishSpinner.
 */
package com.quadero.keke_g.Loader;

public class LoaderGenerator {
    public static LoaderView generateLoaderView(int type) {
        switch (type) {
            case 0:
                return new FishSpinner();

            case 1:
                return new FishSpinner();
        }

        return new FishSpinner();
    }


    /**
     * A null type throws NullPointerException in the String switch.
     */
    public static LoaderView generateLoaderView(String type) {
        switch (type) {
            case "FishSpinner":
                return new FishSpinner();
        }

        return new FishSpinner();
    }
}
