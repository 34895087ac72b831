package com.quadero.keke_g.Loader;

/** The one LoaderView that LoaderGenerator hands out, for every type. */
public class FishSpinner extends LoaderView {
}
