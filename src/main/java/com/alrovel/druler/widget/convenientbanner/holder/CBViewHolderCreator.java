/*
 * The banner's adapter calls createHolder each time the pager builds a page.
 */
package com.alrovel.druler.widget.convenientbanner.holder;

/**
 * Makes a new Holder for every banner page the banner builds.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
