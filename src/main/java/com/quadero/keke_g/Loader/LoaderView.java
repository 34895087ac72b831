package com.quadero.keke_g.Loader;

/**
 * The loader type returned by LoaderGenerator; nothing in the app shows a loader, so it holds
 * nothing.
 */
public abstract class LoaderView {
}
