package com.welvitia.v9.legacy.EPUB;

/**
 * Empty class with no fields or methods.
 */
public class EpubModel{
}
